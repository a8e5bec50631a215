/*
 * Holds process-wide session display data in static fields: a title, a subtitle, a channel, a
 * reference and an avatar bitmap. Title and subtitle start empty, the rest start null, and clear
 * restores these starting values.
 */
package app.config;

import android.graphics.Bitmap;

public class SessionInfo {
    private static String title = "";
    private static String subtitle = "";
    private static String channel;
    private static String reference;
    private static Bitmap avatar;

    public static String getTitle() {
        return title;
    }

    /**
     * Reports "none" instead of null when no channel is set.
     */
    public static String getChannel() { return channel == null ? "none" : channel; }

    public static String getSubtitle() { return subtitle; }

    public static String getReference() { return reference; }

    public static Bitmap getAvatar() { return avatar; }

    public static void clear() {
        title = "";
        subtitle = "";
        channel = null;
        reference = null;
        // Recycling frees the bitmap's pixels, so any reference earlier returned by getAvatar must
        // not be drawn after clear.
        if (avatar != null) {
            avatar.recycle();
            avatar = null;
        }
    }

    public static void setTitle(String t) {
        title = t;
    }
    
    public static void setChannel(String c) {
        channel = c;
    }

    public static void setSubtitle(String t) {
        subtitle = t;
    }

    public static void setReference(String s) {
        reference = s;
    }

    public static void setAvatar(Bitmap a) {
        avatar = a;
    }

}
