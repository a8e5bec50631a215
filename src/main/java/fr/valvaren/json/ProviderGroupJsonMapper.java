/*
 * Converts a provider category to and from JSON as a name plus an array of provider ids. Reading
 * resolves each id through ProviderController, so the providers must already be loaded there when
 * fromJson runs. The read links the category to its providers, and toJson writes out whatever
 * getProviders returns.
 */
package fr.valvaren.json;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;
import fr.valvaren.persistence.ProviderController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a provider category as its name and the ids of its providers; reading it back links the
 * providers that ProviderController has loaded.
 */
public class ProviderGroupJsonMapper {

    public ServiceProviderCategory fromJson(JSONObject json) throws JSONException {
        ServiceProviderCategory category = new ServiceProviderCategory(json.getString("name"));
        JSONArray ids = json.getJSONArray("providers");
        for (int i = 0; i < ids.length(); i++) {
            // An id for which ProviderController returns no provider is skipped without error;
            // each provider that is found is given this category.
            ServiceProvider provider = ProviderController.getInstance().getProvider(ids.getInt(i));
            if (provider != null) {
                provider.setCategory(category);
            }
        }
        return category;
    }

    public JSONObject toJson(ServiceProviderCategory category) throws JSONException {
        JSONArray ids = new JSONArray();
        for (ServiceProvider provider : category.getProviders()) {
            ids.put(provider.getId());
        }
        return new JSONObject().put("name", category.getName()).put("providers", ids);
    }
}
