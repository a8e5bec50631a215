package fr.valvaren.json;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderRef;
import fr.valvaren.persistence.ProviderController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a reference the user keeps for a provider as the provider's id and the reference.
 */
public class ConfigurationJsonMapper {

    /**
     * @throws JSONException when a key is missing or the provider is no longer known
     */
    public ServiceProviderRef fromJson(JSONObject json) throws JSONException {
        // getInt throws when "providerId" is missing or not a number.
        ServiceProvider provider = ProviderController.getInstance().getProvider(json.getInt("providerId"));
        if (provider == null) {
            throw new JSONException("Unknown provider " + json.getInt("providerId"));
        }
        // The provider must already be loaded by ProviderController, because only its id is
        // stored.
        return new ServiceProviderRef(provider, json.getString("reference"));
    }

    public JSONObject toJson(ServiceProviderRef ref) throws JSONException {
        return new JSONObject().put("providerId", ref.getProvider().getId()).put("reference", ref.getReference());
    }
}
