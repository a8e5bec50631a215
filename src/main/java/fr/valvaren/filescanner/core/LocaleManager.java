/*
 * Resolves text by key, first from an override map and then from string resources found by name.
 * getString looks in the app package and getLocalizedString in the android package. init must run
 * before getInstance, which otherwise throws; destroy clears the overrides and drops the instance.
 * The context is held weakly, so once it is collected every resource lookup returns the key
 * itself.
 */
package fr.valvaren.filescanner.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LocaleManager {
    private static LocaleManager instance = null;
    /**
     * A weak reference: the context can be collected while the manager lives, and lookups then
     * fall back to the key.
     */
    private WeakReference<Context> contextRef;
    private HashMap<String, String> overrides;

    private LocaleManager(Context c) {
        Log.d("LocaleManager", "Creating new LocaleManager instance");
        this.contextRef = new WeakReference<>(c);
        this.overrides = new HashMap<>();
    }

    public static void destroy() {
        instance.overrides.clear();
        instance = null;
    }

    /**
     * For example the key "ok" becomes the reference "android:string/ok"; a missing or empty value
     * yields the key.
     */
    private String lookupSystemString(String name) {
        String ref = "android:string/" + name;
        String value = resolveResource(ref);

        return (value != null && value.length() > 0) ? value : name;
    }

    private String lookupOverride(String name) {
        return overrides.get(name);
    }

    private String lookupAppString(String name) {
        // Once the context is gone, the key name itself is returned.
        final Context ctx = contextRef.get();
        if(ctx == null) {
            return name;
        }
        // A fully qualified "<package>:string/<key>" reference lets getIdentifier run without
        // separate type and package arguments.
        String ref = ctx.getPackageName() + ":string/" + name;
        String value = resolveResource(ref);

        return (value != null && value.length() > 0) ? value : name;
    }

    private String resolveResource(String ref) {
        final Context ctx = contextRef.get();
        if(ctx == null) {
            return null;
        }

        // getIdentifier returns 0 when no resource matches the name.
        int resId = ctx.getResources().getIdentifier(ref, null, null);
        if(resId == 0) {
            return null;
        }

        String resString;
        try {
            resString = ctx.getString(resId);
        }
        catch(Resources.NotFoundException e) {
            Log.e("LocaleManager", "Resource " + ref + " not found");

            return null;
        }

        return resString;
    }

    public static LocaleManager getInstance() {
        if(instance == null) {
            throw new IllegalStateException("Locale manager not initialized");
        }

        return instance;
    }

    public static void init(Context c, Map<String, String> overrides) {
        // Each call replaces any earlier instance together with its overrides.
        instance = new LocaleManager(c);

        if(overrides != null) {
            instance.putOverrides(overrides);
        }
    }

    public String getString(String key) {
        if(key == null) {
            return null;
        }

        // An override, even an empty string, wins over resources; only a missing entry falls
        // through.
        String value = lookupOverride(key);

        if(value == null) {
            return lookupAppString(key);
        }

        return value;
    }

    public String getLocalizedString(String key) {
        if(key == null) {
            return null;
        }

        String value = lookupOverride(key);

        if(value == null) {
            return lookupSystemString(key);
        }

        return value;
    }

    public void putOverrides(Map<String, String> values) {
        // Later values replace earlier ones with the same key.
        overrides.putAll(values);
    }
}
