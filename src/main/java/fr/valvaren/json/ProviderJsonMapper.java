package fr.valvaren.json;

import fr.valvaren.model.ServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a bill provider to, and reads it back from, the providers file. The category is not part
 * of it: the categories file links its providers back.
 */
public class ProviderJsonMapper {

    public ServiceProvider fromJson(JSONObject json) throws JSONException {
        ServiceProvider provider = new ServiceProvider(json.getInt("id"), json.getString("name"), json.optString("code"));
        // A missing flag counts as true, so a provider stays enabled and reversible unless the
        // file says otherwise.
        if (!json.optBoolean("enabled", true)) {
            provider.disable();
        }
        if (!json.optBoolean("reversible", true)) {
            provider.markIrreversible();
        }
        // With a null default, an absent field stays null instead of becoming an empty string.
        provider.setFormat(json.optString("format", null));
        provider.setUsage(json.optString("usage", null));
        provider.setLogo(json.optString("logo", null));
        return provider;
    }

    public JSONObject toJson(ServiceProvider provider) throws JSONException {
        return new JSONObject()
                .put("id", provider.getId())
                .put("name", provider.getName())
                .put("code", provider.getCode())
                .put("enabled", provider.isEnabled())
                .put("reversible", provider.isReversible())
                .putOpt("format", provider.getFormat())
                .putOpt("usage", provider.getUsage())
                .putOpt("logo", provider.getLogo());
    }
}
