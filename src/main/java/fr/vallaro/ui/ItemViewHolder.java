/*
 * Concrete row holder reusing BaseViewHolder's label and icon binding unchanged.
 */
package fr.vallaro.ui;

import android.view.View;

public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
