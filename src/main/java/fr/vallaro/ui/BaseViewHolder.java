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
 * the icon; on other layouts these views are null and the setters do nothing.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected TextView labelView;
    protected ImageView startIconView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.item_label);
        if (labelView != null) {
            labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
        }
        startIconView = itemView.findViewById(R.id.start_icon);
    }

    /**
     * The row's title is its label.
     */
    public void setTitleText(String text) {
        if (labelView != null) {
            labelView.setText(text);
        }
    }

    public void setIconResource(int resId) {
        if (startIconView != null) {
            startIconView.setImageResource(resId);
            startIconView.setVisibility(View.VISIBLE);
        }
    }

    public void setIconColor(int color) {
        if (startIconView != null) {
            ImageViewCompat.setImageTintList(startIconView, ColorStateList.valueOf(color));
        }
    }
}
