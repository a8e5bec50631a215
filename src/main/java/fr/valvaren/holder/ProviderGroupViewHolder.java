/*
 * Binds a provider category to a list row: the constructor hands the view to BaseViewHolder, and
 * bind puts the category's name in the title.
 */
package fr.valvaren.holder;

import android.view.View;

import fr.vallaro.ui.BaseViewHolder;
import fr.valvaren.model.ServiceProviderCategory;

/**
 * Provider category row (list_base_item) showing the category name.
 */
public class ProviderGroupViewHolder extends BaseViewHolder {

    public ProviderGroupViewHolder(View view) {
        super(view);
    }

    public void bind(ServiceProviderCategory category) {
        setTitleText(category.getName());
    }
}
