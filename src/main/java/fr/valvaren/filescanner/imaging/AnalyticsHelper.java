/*
 * Wraps Firebase Analytics in a lazily created, process-wide instance, so callers can log events
 * without holding a context. The first getInstance call must pass a non-null Context. Later calls
 * return the same instance and ignore their argument. Each event and its Bundle are written to the
 * debug log before being forwarded.
 */
package fr.valvaren.filescanner.imaging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static final String logTag = "fr.valvaren.filescanner.h.a";

    private FirebaseAnalytics analytics;

    private static AnalyticsHelper instance;

    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new AnalyticsHelper(context);
            } else {
                throw new IllegalStateException("Analytics helper not initialized and can't be initialized with null Context");
            }
        }

        return instance;
    }

    private AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event, Bundle data) {
        Log.d(logTag, "Firebase log event: " + event + " (with data) " + data);
        if (analytics != null) {
            analytics.logEvent(event, data);
        } else {
            Log.d(logTag, "Firebase log event: " + event + " failure: no FBA");
        }
    }

}
