/*
 * Callbacks that the services list fragments use to report user choices to their host activity,
 * which ServiceCategoriesFragment gets by casting its context.
 */
package fr.vallaro.mwallet.services;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.model.ServiceProviderRef;

public interface ServiceSelectionListener {
    void onProviderSelected(ServiceProvider provider);

    void onUserConfigSelected(ServiceProviderRef config);

    void onCategorySelected(ServiceProviderCategory category);

    void onManageConfigurations();
}
