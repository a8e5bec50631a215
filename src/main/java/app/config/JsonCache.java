/*
 * Keeps JSONArray values in an in-memory map keyed by string, reachable through a lazily created
 * shared instance. The public constructor also allows separate caches, and store replaces any
 * earlier value under the same key.
 */
package app.config;

import java.util.HashMap;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonCache {
    private static Logger logger = LoggerFactory.getLogger(JsonCache.class);
    private HashMap<String, Object> entries;
    private static JsonCache instance = null;

    public JsonCache() {
        entries = new HashMap<>();
    }

    public static JsonCache getInstance() {
        if (instance == null) {
            instance = new JsonCache();
        }
        return instance;
    }

    public void store(String key, JSONArray value) {
        entries.put(key, value);
    }
}
