package fr.valvaren.persistence;

import android.content.Context;

import fr.valvaren.json.ConfigurationJsonMapper;
import fr.valvaren.model.ServiceProviderRef;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton set of user service provider references saved to "user_service_configuration.json";
 * duplicates follow the set's equals.
 */
public class UserServiceConfigController implements JsonFileStore.Persistable {

    private static Logger LOG = LoggerFactory.getLogger(UserServiceConfigController.class);

    private static UserServiceConfigController instance;

    private ConfigurationJsonMapper converter;

    private JsonFileStore store;

    private Set<ServiceProviderRef> configs;

    private UserServiceConfigController() {
        configs = new HashSet<>();
        converter = new ConfigurationJsonMapper();
        store = new JsonFileStore("user_service_configuration.json", this);
    }

    public static UserServiceConfigController getInstance() {
        if (instance == null) {
            instance = new UserServiceConfigController();
        }

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(JSONObject json) {
        JSONArray configList = null;
        try {
            configList = json.getJSONArray("refList");
        } catch (JSONException exception) {
            LOG.warn("JSON document is not suitable for restore ", exception);
        }

        // Without a "refList" array the current configs are kept instead of being cleared.
        if (configList == null) {
            return;
        }

        configs.clear();

        for(int iX = 0 ; iX < configList.length(); iX++) {
            try {
                ServiceProviderRef loaded = converter.fromJson(configList.getJSONObject(iX));
                LOG.trace("User config restored: {}", loaded);
                configs.add(loaded);
            } catch (JSONException exception) {
                // Bad entries are skipped by index; the remaining ones still load.
                LOG.warn("Failed to decode user service configuration at index #{} ", iX, exception);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize() {
        JSONObject finalOutput = new JSONObject();
        JSONArray entries = new JSONArray();
        try {
            for (ServiceProviderRef spr : configs) {
                entries.put(converter.toJson(spr));
            }

            finalOutput.put("refList", entries);
        } catch (JSONException exception) {
            LOG.debug("Failed to serialize configuration: ", exception);
            // A null result tells the store not to overwrite the existing file.
            finalOutput = null;
        }

        return finalOutput;
    }

    /**
     * Removed given {@link ServiceProviderRef} reference from internal storage.
     *
     * @param config The reference to remove from internal storage, not {@code null}.
     */
    public void removeConfig(final ServiceProviderRef config) {
        LOG.debug("USCC removing {}", config);
        configs.remove(config);
    }

    /**
     * Clears all stored configurations.
     */
    public void clear() {
        configs.clear();
    }

    /**
     * Builds and returns an unmodifiable view of inner config set.
     * @return A guaranteed non-null {@link Set} implementation.
     */
    public Set<ServiceProviderRef> getConfigs() {
        return Collections.unmodifiableSet(configs);
    }

    /**
     * Gets the amount of stored configurations.
     *
     * @return A positive or null integer.
     */
    public int size() {
        return configs.size();
    }

    /**
     * Checks if this instance contains any config.
     *
     * @return {@code true} if at least one config is stored, {@code false} otherwise.
     */
    public boolean hasConfigs() {
        return size() > 0;
    }

    /**
     * Loads internal data with persisted storage.
     * <p>
     * Internal configurations are replaced only when the stored document holds a reference list.
     *
     * @param context The context from where the {@link Application} instance can be retrieved.
     */
    public void load(final Context context) {
        store.load(context);
    }

    /**
     * Saves internal configurations into a shared storage file which can be loaded later.
     *
     * @param context The context from where the {@link Application} can be retrieved.
     */
    public void save(final Context context) {
        LOG.trace("USCC DOING SAVE");
        store.save(context);
    }

    /**
     * Adds given config to internal storage.
     *
     * If storage already holds an equivalent object (i.e same identifier by is not same instance),
     * it is replaced.
     *
     * @param config The config to store into internal storage, not {@code null}.
     */
    public void addConfig(final ServiceProviderRef config) {
        // Removing first swaps in the new instance, since a set's add would keep the old equal
        // one.
        if (configs.contains(config)) {
            removeConfig(config);
        }

        configs.add(config);

        LOG.debug("USCC controller count: {}", configs.size());
    }
}
