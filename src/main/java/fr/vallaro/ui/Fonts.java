/*
 * Provides three typefaces read from the app's assets, each loaded on its first request and then
 * kept in a static field that all callers share. Each getter passes its field to loadTypeface and
 * writes the result back into it, so only the first call reads the font file, whatever Context it
 * uses, and later calls return the same Typeface object.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.graphics.Typeface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fonts {
    private static Logger logger = LoggerFactory.getLogger(Fonts.class);

    /**
     * Each field stays null until its getter first runs, and nothing in this class clears it
     * again.
     */
    private static Typeface boldTypeface = null;
    private static Typeface regularTypeface = null;
    private static Typeface courierTypeface = null;

    // Loads the font from assets unless it is already cached
    private static Typeface loadTypeface(Context context, Typeface typeface, String filename) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), filename);
        }
        return typeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        // Lato Heavy serves as the bold face
        boldTypeface = loadTypeface(context, boldTypeface, "fonts/Lato-Heavy.ttf");
        return boldTypeface;
    }

    public static Typeface getRegularTypeface(Context context) {
        regularTypeface = loadTypeface(context, regularTypeface, "fonts/Lato-Regular.ttf");
        return regularTypeface;
    }

    public static Typeface getCourierTypeface(Context context) {
        courierTypeface = loadTypeface(context, courierTypeface, "fonts/COURIERB.TTF");
        return courierTypeface;
    }
}
