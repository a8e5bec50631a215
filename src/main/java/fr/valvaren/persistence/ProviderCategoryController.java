package fr.valvaren.persistence;

import android.content.Context;

import app.config.TagConfig;

import fr.valvaren.json.ProviderGroupJsonMapper;
import fr.valvaren.model.ServiceProviderCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton list of provider categories saved to "tspc_save.json"; not synchronized, so use from
 * one thread.
 */
public class ProviderCategoryController implements JsonFileStore.Persistable {

    private static Logger LOG = LoggerFactory.getLogger(ProviderCategoryController.class);

    private static ProviderCategoryController instance;

    private ProviderGroupJsonMapper converter;

    private JsonFileStore store;

    private List<ServiceProviderCategory> categories;

    private ProviderCategoryController() {
        categories = new ArrayList<>();
        converter = new ProviderGroupJsonMapper();
        store = new JsonFileStore("tspc_save.json", this);
    }

    public static ProviderCategoryController getInstance() {
        if (instance == null) {
            instance = new ProviderCategoryController();
        }

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(JSONObject json) {
        // Cleared first, so a rejected or broken document leaves no categories at all.
        categories.clear();

        try {
            long lastChangeTimestamp = json.optLong("lastChangeTimestamp", -1);
            // Saves with no timestamp or older than the configured bill change time are discarded,
            // forcing a fresh fetch.
            if (lastChangeTimestamp < 0 || lastChangeTimestamp < TagConfig.getInstance().getBillLastChangeMillis()) {
                return;
            }

            JSONArray asArray = json.getJSONArray("categoriesList");
            for(int iX = 0 ; iX < asArray.length(); iX++) {
                // optJSONObject gives null for non object entries; what the mapper does with null
                // is not checked here.
                ServiceProviderCategory loaded = converter.fromJson(asArray.optJSONObject(iX));
                LOG.trace("Restored provider category: {}", loaded);
                categories.add(loaded);
            }
        } catch (JSONException exception) {
            LOG.debug("Failed to restore categories", exception);

            // A partly read list is dropped so only complete restores survive.
            categories.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize() throws JSONException {
        JSONArray entries = new JSONArray();
        for (ServiceProviderCategory spc : categories) {
            entries.put(converter.toJson(spc));
        }

        JSONObject finalOutput = new JSONObject();
        finalOutput.put("categoriesList", entries);

        long billLastChange = TagConfig.getInstance().getBillLastChangeMillis();
        // With no positive change time the timestamp is omitted, so this save is rejected on the
        // next restore.
        if (billLastChange > 0) {
            finalOutput.put("lastChangeTimestamp", billLastChange);
        }

        return finalOutput;
    }

    /**
     * Removed given {@link ServiceProviderCategory} reference from internal storage.
     *
     * @param category The reference to remove from internal storage, not {@code null}.
     */
    public void removeCategory(final ServiceProviderCategory category) {
        categories.remove(category);
    }

    /**
     * Clears all stored categories.
     */
    public void clear() {
        categories.clear();
    }

    /**
     * Builds and returns an unmodifiable view of inner list of references.
     * @return A guaranteed non-null immutable {@link List} instance.
     */
    public List<ServiceProviderCategory> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    /**
     * Gets the amount of stored categories.
     * @return A positive or null integer.
     */
    public int size() {
        return categories.size();
    }

    /**
     * Finds ServiceProviderCategory by its id
     *
     * @param serviceProviderCategoryId Identifier of the service provider category, not {@code null}
     * @return ServiceProviderCategory with the id if found, null otherwise
     */
    public ServiceProviderCategory findById(final String serviceProviderCategoryId) {
        // Find the id in the categories and returns the SPC
        for (ServiceProviderCategory category : categories) {
            // Compares the name, not an id field; the first match wins and a null name would
            // throw.
            if (category.getName().equals(serviceProviderCategoryId)) {
                return category;
            }
        }

        // Loop ended, nothing was returned, not found
        return null;
    }

    /**
     * Loads internal data with storage persisted instance.
     * <p>
     * Internal categories map is emptied before loading and stored objects are ignored if they
     * have a last change timestamp outdated according to {@link TagConfig#getBillLastChangeMillis()}.
     *
     * @param context The context from where the {@link Application} instance can be retrieved.
     */
    public void load(final Context context) {
        store.load(context);
    }

    /**
     * Saves internal categories into a shared storage file which can be loaded later.
     * @param context The context from where the {@link Application} can be retrieved.
     */
    public void save(final Context context) {
        LOG.trace("TSPCC DOING SAVE");
        store.save(context);
    }

    /**
     * Adds given category to internal storage.
     * If storage already holds an equivalent object (i.e same identifier by is not same instance),
     * it is replaced.
     *
     * @param category The category to store into internal storage, not {@code null}.
     */
    public void addCategory(final ServiceProviderCategory category) {
        // Remove then add replaces an equal element and moves it to the end of the list.
        if (categories.contains(category)) {
            removeCategory(category);
        }

        categories.add(category);

        LOG.debug("TSCP controller count: {}", categories.size());
    }
}
