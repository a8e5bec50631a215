package fr.valvaren.persistence;

import android.content.Context;

import fr.valvaren.json.ProviderJsonMapper;
import fr.valvaren.model.ServiceProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton map of providers by numeric id, saved to "tsp_save.json" as an object keyed by id.
 */
public class ProviderController implements JsonFileStore.Persistable {

    private static Logger LOG = LoggerFactory.getLogger(ProviderController.class);

    private static ProviderController instance;

    private ProviderJsonMapper converter;

    private JsonFileStore store;

    private Map<Integer, ServiceProvider> providers;

    private ProviderController() {
        providers = new HashMap<>();
        converter = new ProviderJsonMapper();
        store = new JsonFileStore("tsp_save.json", this);
    }

    public static ProviderController getInstance() {
        if (instance == null) {
            instance = new ProviderController();
        }

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(JSONObject json) {
        providers.clear();

        // JSON keys are only labels; the id used as map key is read from each decoded provider.
        Iterator<String> providerIds = json.keys();
        while (providerIds.hasNext()) {
            String providerId = providerIds.next();

            try {
                ServiceProvider loaded = converter.fromJson(json.getJSONObject(providerId));
                LOG.trace("Restored provider: {}", loaded);
                providers.put(loaded.getId(), loaded);
            } catch (JSONException exception) {
                // A bad entry is skipped and the rest still load.
                LOG.info("Failed to parse provider {} ", providerId, exception);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize() {
        JSONObject finalOutput = new JSONObject();
        for (Map.Entry<Integer, ServiceProvider> providerEntry : providers.entrySet()) {
            try {
                // The key is written as the id's string form, so 42 is saved under "42".
                finalOutput.put(String.valueOf(providerEntry.getKey()), converter.toJson(providerEntry.getValue()));
            } catch (JSONException exception) {
                // A provider that fails is left out of the file instead of failing the whole save.
                LOG.debug("Failed to save provider {}", providerEntry.getKey());
            }
        }

        return finalOutput;
    }

    // ------------------------------------------------------------------------------------------ //

    /**
     * Clears all stored providers.
     */
    public void clear() {
        providers.clear();
    }

    /**
     * Gets stored provider.
     *
     * @param serviceProviderId The identifier of the stored provider.
     * @return The found service provider, possibly {@code null}.
     */
    public ServiceProvider getProvider(final Integer serviceProviderId) {
        return providers.get(serviceProviderId);
    }

    /**
     * Loads internal data with persisted storage.
     * <p>
     * Internal provider map is emptied before loading, then filled with the stored provider(s).
     *
     * @param context The context from where the {@link Application} instance can be retrieved.
     * @see JsonFileStore#load(Context)
     */
    public void load(final Context context) {
        store.load(context);
    }

    /**
     * Saves internal providers into a shared storage file which can be loaded later.
     * @param context The context from where the {@link Application} can be retrieved.
     */
    public void save(final Context context) {
        LOG.trace("TSPC DOING SAVE");
        store.save(context);
    }

    /**
     * Adds given provider to internal storage.
     * If storage already holds a provider with the same identifier, it is replaced.
     *
     * @param provider The provider to store into internal storage, not {@code null}.
     */
    public void updateProvider(final ServiceProvider provider) {
        LOG.trace("Updated provider {}", provider);

        // map put replaces the value stored for the same identifier
        providers.put(provider.getId(), provider);

        LOG.debug("TSP controller count: {}", providers.size());
    }
}
