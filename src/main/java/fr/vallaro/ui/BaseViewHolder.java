package fr.vallaro.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared base type for this package's view holders.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
