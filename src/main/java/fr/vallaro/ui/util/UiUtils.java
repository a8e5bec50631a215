/*
 * Static UI helpers. Two do color arithmetic: replacing the alpha byte, and lightening toward
 * white. Two tint drawables, one of them a copy of a resource drawable. One splits the screen
 * width, and one shows a permission-denied dialog. Its settings button opens the app's system
 * details page.
 */
package fr.vallaro.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.graphics.drawable.DrawableCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class UiUtils {
    private static Logger logger = LoggerFactory.getLogger(UiUtils.class);

    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and puts alpha in the top byte; withAlpha(0xFF336699, 0x26)
        // gives 0x26336699.
        return (int) (color & 0xFFFFFF | ((long) alpha << 24));
    }

    public static Drawable tintDrawable(Drawable d, int color) {
        // The tint is applied to the wrapped drawable, so callers must use the returned object,
        // not the one passed in.
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, color);
        return d;
    }

    /**
     * Just a shortcut to share widths.
     *
     * @param wm
     * @param parts
     * @return screen width / parts
     */
    public static int getScreenWidthDivided(final WindowManager wm, final double parts) {
        // With no WindowManager it returns the WRAP_CONTENT constant, which is a layout param
        // value, not a pixel width.
        if (wm == null) return ViewGroup.LayoutParams.WRAP_CONTENT;

        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Truncates toward zero: 1080 pixels over 3 parts gives 360, and over 7 parts gives 154.
        return (int) ((double) metrics.widthPixels / parts);
    }

    public static Drawable getTintedDrawable(final Resources res, final int drawable, final int color) {
        return getTintedDrawableAlpha(res, drawable, color, 255);
    }

    public static Drawable getTintedDrawableAlpha(final Resources res, final int drawable, final int color, final int alpha) {
        Drawable wrapper = res.getDrawable(drawable);
        if (wrapper != null) {
            // mutate gives this copy its own state, so coloring it does not alter other drawables
            // loaded from the same resource.
            wrapper = wrapper.mutate();

            // Drawable types other than these two are returned uncolored.
            if (wrapper instanceof ShapeDrawable) {
                final ShapeDrawable sd = (ShapeDrawable) wrapper;
                sd.getPaint().setColor(color);
                // Alpha is set after the color because setColor also overwrites the paint's alpha
                // from the color value.
                sd.getPaint().setAlpha(alpha);

            } else if (wrapper instanceof GradientDrawable) {
                final GradientDrawable gd = (GradientDrawable) wrapper;
                gd.setColor(color);
                gd.setAlpha(alpha);
            }
        }
        return wrapper;
    }

    public static int lighten(final int color, double fraction) {
        // Fraction is clamped to 0..1; each channel moves that share of the way to 255, and
        // Color.rgb forces full opacity.
        if (fraction > 1) fraction = 1;
        if (fraction < 0) fraction = 0;

        return Color.rgb(
                (int) ((double)Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) ((double)Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) ((double)Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }

    public static void showPermissionDeniedDialog(final Context context, final String explanation,
                                                  int buttonRetry, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the user must press either the caller's retry button or the settings
        // button.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permissions_denied_dialog_title)
                .setMessage(explanation)
                .setNegativeButton(buttonRetry, listener)
                .setNeutralButton(R.string.permissions_denied_dialog_goto_preferences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open the application's settings screen.
                        dialog.dismiss();
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package-scheme URI with this app's package name targets its own
                        // details page.
                        final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

}
