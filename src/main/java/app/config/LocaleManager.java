/*
 * Looks up translated strings for whatever language TagConfig reports at call time, keeping one
 * manager per language string. Each manager holds an in-memory record store named after its
 * language. initialize or loadFromFile fill it from the private file of that name, and
 * updateTranslations replaces it wholesale and writes it back. localize checks that store first,
 * then, once a context has been supplied, the app's string resources under the desired locale, and
 * finally returns the keyword itself.
 */
package app.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LocaleManager
 *
 * Keeps one instance per language and returns translated strings.
 */
public class LocaleManager {
    /**
     * One manager per language, keyed by the language string from TagConfig at call time.
     */
    private static Logger logger = LoggerFactory.getLogger(LocaleManager.class);
    /**
     * Keyed by the exact language string, so "fr" and "fr_FR" get separate managers and separate
     * files.
     */
    private static HashMap<String, LocaleManager> instances = new HashMap<>();
    /**
     * Whether the record store file has been loaded once; see initialize.
     */
    private boolean       initialized;
    /**
     * Stays null until a non-null context is passed; without it localize cannot reach resources
     * and returns the keyword.
     */
    private Context context;
    private RecordStore<String> recordStore;

    /**
     * Constructor, simple init stuff
     */
    private LocaleManager(String lang) {
        initialized = false;
        context = null;
        logger.trace("Creating new TagLocaleManager instance for {}", lang);
        // The language string doubles as the file name, so each language persists to its own file.
        recordStore = new RecordStore<>(lang);
    }

    /** getInstance.
     * Method to access the instance for the current language.
     * @return Instance of LocaleManager
     */
    public static LocaleManager getInstance() {
        // The language is read on every call, so changing it in TagConfig switches which manager
        // is returned.
        String lang = TagConfig.getInstance().getLanguage();
        if (!instances.containsKey(lang)) {
            logger.trace("New TagLocaleManager instance for {} - Called from: ", lang, new Throwable());
            instances.put(lang, new LocaleManager(lang));
        }
        return instances.get(lang);
    }

    /**
     * Dropped managers lose their loaded records and context. The next getInstance builds a fresh,
     * empty, unloaded one, and files on disk are untouched.
     */
    public static void resetAll() {
        logger.warn("Resetting all locales managers");
        instances.clear();
    }

    public int size() {
        return recordStore.size();
    }

    /** localize.
     * Get a String by keyword.
     * @param keyword the key to translate
     * @return the translation, or the keyword itself if none is found
     */
    public String localize(String keyword) {
        if (keyword == null) { return null; }
        // Record store entries take priority over resources. Values found in resources are not
        // stored, so each miss repeats the resource lookup.
        String translatedString = recordStore.get(keyword);
        if (translatedString == null) {
            if (context != null) {
                Locale desiredLocale;
                String curLang = TagConfig.getInstance().getLanguage();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Older platforms keep only the part before the first underscore, e.g. "pt_BR"
                    // becomes "pt", so region variants share one locale.
                    if (curLang.contains("_")) {
                        String[] tokenizedLang = curLang.split("_");

                        if (tokenizedLang.length > 0) {
                            curLang = tokenizedLang[0];
                        } else {
                            logger.warn("Unable to parse current language tag: {}", curLang);
                        }
                    }

                    desiredLocale = new Locale(curLang);
                    logger.debug("Created locale from current language tag (old fashion way) {} - {}", curLang, desiredLocale.getLanguage());
                } else {
                    // Underscores become hyphens to form a language tag, e.g. "pt_BR" becomes
                    // "pt-BR", keeping the region.
                    desiredLocale = Locale.forLanguageTag(curLang.replace('_', '-'));
                    logger.debug("Created locale from current language tag {} - {}", TagConfig.getInstance().getLanguage(), desiredLocale.getLanguage());
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    logger.trace("Searching locale for pre-Nougat device: {}", keyword);

                    Resources resources = context.getResources();
                    Configuration config = resources.getConfiguration();
                    Locale currentLocale = config.locale;

                    logger.debug("Current locale: {} - Desired locale: {}", currentLocale.getLanguage(), desiredLocale.getLanguage());
                    // This branch edits the context's Resources configuration in place, so the
                    // change affects later lookups through that context.
                    if (!desiredLocale.equals(currentLocale)) {
                        config.locale = desiredLocale;
                        resources.updateConfiguration(config, null);
                    }
                    int strResId = resources.getIdentifier(keyword, "string", context.getPackageName());
                    if (strResId != 0) {
                        String tmpStr = resources.getString(strResId);
                        // An empty resource string falls back to the keyword, the same as a
                        // missing one.
                        if (tmpStr.length() > 0) {
                            translatedString = tmpStr;
                        } else {
                            translatedString = keyword;
                        }
                    } else {
                        // The original locale is restored only when the key has no resource; after
                        // a hit the desired locale stays applied.
                        translatedString = keyword;
                        config.locale = currentLocale;
                        resources.updateConfiguration(config, null);
                    }
                } else {
                    logger.trace("Searching locale for post-Nougat device: {}", keyword);

                    // Works on a copy so the context's own configuration is left untouched; the
                    // lookup goes through a derived context instead.
                    Configuration config = new Configuration(context.getResources().getConfiguration());
                    LocaleList localeList = config.getLocales();
                    // Default result if the locale list is empty or no non-empty resource exists.
                    translatedString = keyword;

                    if (localeList.size() > 0) {
                        Locale currentLocale = localeList.get(0);
                        if (!desiredLocale.equals(currentLocale)) {
                            config.setLocale(desiredLocale);
                        }

                        Context localeContext = context.createConfigurationContext(config);

                        int strResId = localeContext.getResources().getIdentifier(keyword, "string", context.getPackageName());
                        if (strResId != 0) {
                            String tmpStr = localeContext.getResources().getString(strResId);
                            if (tmpStr.length() > 0) {
                                translatedString = tmpStr;
                            }
                        }
                    }
                }
            } else {
                translatedString = keyword;
            }
        }

        return translatedString;
    }

    /** initialize.
     * Initialize LocaleManager (necessary once).
     * @param context the application context (necessary to access Android storage)
     */
    public void initialize(Context context) {
        // A manager without a context counts as not loaded, so each call retries the file load
        // until one supplies a context. After that, repeated calls only update the context.
        if (this.context == null) {
            initialized = false;
        }
        setContext(context);
        if (!initialized) {
            loadFromFile(context);
            initialized = true;
        }
    }

    /** loadFromFile.
     * Loads translations from the local record store file.
     * @param context the application context (necessary to access Android storage)
     */
    public void loadFromFile(Context context) {
        setContext(context);
        recordStore.loadFromFile(context);
    }

    /** setContext.
     * update the reference to the current context.
     * @param context the new context, ignored when null
     */
    public void setContext(Context context) {
        logger.trace("Setting new context to Locale Manager: {} - origin: ", context, new Throwable("Context of Locale Manager was set"));
        if (context != null) {
            this.context = context;
        }
    }

    /** updateTranslations.
     * Update locales from a JSON specification.
     * @param context the application context (necessary to access Android storage)
     * @param tagTranslations the JSON to use to populate with new values
     */
    public void updateTranslations(Context context, JSONObject tagTranslations) {
        Iterator<String> keys = tagTranslations.keys();

        if (context != null) {
            logger.trace("Updating Locale Manager context");
            setContext(context);
        }

        // Erase old translations
        logger.trace("Cleaning memory of Locale Manager for {}", TagConfig.getInstance().getLanguage());
        // Clearing first means keys absent from the new JSON disappear instead of surviving from
        // the previous set.
        recordStore.clearRecords();

        // Put new translations in memory
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                // The "available_countries" key and empty values are skipped. A key whose value
                // getString rejects is logged and the loop moves on.
                if (!"available_countries".equals(key) && !"".equals(tagTranslations.getString(key))) {
                    logger.debug("inserting key {}", key);
                    recordStore.put(key, tagTranslations.getString(key));
                }

            } catch (JSONException e) {
                logger.error("TagRecordStore exception on key {} ", key, e);
            }
        }

        // Persists the new set to the language-named file so a later loadFromFile can restore it.
        recordStore.saveToFile(context);
    }
}
