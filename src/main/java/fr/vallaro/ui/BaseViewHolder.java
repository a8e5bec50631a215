package fr.vallaro.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import vallaro.mwallet.app.pepele.R;

/**
 * Shared base type for this package's view holders. On a list_base_item row it binds the label and
 * the start and end icons; on other layouts these views are null and the setters do nothing.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected TextView labelView;
    protected ImageView startIconView;
    protected ImageView endIconView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.item_label);
        if (labelView != null) {
            labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
        }
        startIconView = itemView.findViewById(R.id.start_icon);
        endIconView = itemView.findViewById(R.id.end_icon);
    }

    public void setLabel(String label) {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    /**
     * The row's title is its label.
     */
    public void setTitleText(String text) {
        setLabel(text);
    }

    /**
     * Shows the given drawable in the start icon.
     */
    public void setIconResource(int resId) {
        showIcon(startIconView, resId);
    }

    public void setEndIconResource(int resId) {
        showIcon(endIconView, resId);
    }

    /**
     * Tints both icons with the given colour.
     */
    public void setIconColor(int color) {
        tintIcon(startIconView, color);
        tintIcon(endIconView, color);
    }

    public void setStartIconTint(int color) {
        tintIcon(startIconView, color);
    }

    private void showIcon(ImageView iconView, int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private void tintIcon(ImageView iconView, int color) {
        if (iconView != null) {
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
        }
    }
}
