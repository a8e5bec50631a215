/*
 * Static factories for `ColorStateList` and `StateListDrawable` objects keyed on the checked,
 * selected, pressed and enabled states. Base colors come from the `TagConfig` singleton or from
 * callers. `UiUtils` derives the variants, either replacing the alpha or lightening toward white.
 * Android picks the first entry whose state set matches, so each list puts the specific states
 * first and the empty default last.
 */
package fr.vallaro.ui.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import app.config.TagConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class ColorStateLists {

    private static Logger logger = LoggerFactory.getLogger(ColorStateLists.class);

    /**
     * A checked view gets the given color; every other state falls through to the fixed grey
     * default.
     */
    public static ColorStateList checkedColorList(int checkedButtonColor) {
        final ColorStateList csl = new ColorStateList(
                new int[][]{
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { } // default
                },
                new int[] {
                    checkedButtonColor,
                    Color.parseColor("#FF999999")
                }
        );
        logger.debug("{}", csl);
        return csl;
    }

    public static ColorStateList enabledColorList(int buttonColor) {
        ColorStateList csl;
        // Only SDK 22 and above take this two-entry branch; SDK 21 and below also get a pressed
        // entry.
        if (Build.VERSION.SDK_INT > 21) {
            csl = new ColorStateList(
                new int[][]{
                    new int[] { -android.R.attr.state_enabled }, // disabled
                    new int[] {} // default
                },
                new int[] {
                    UiUtils.withAlpha(buttonColor, 0x26), // 0.15 and 255 * 0.15 = 38 in hexa
                    buttonColor
                });

        } else {
            // The pressed entry needs both enabled and pressed; lighten by 0.5 turns pure red
            // (255,0,0) into (255,127,127).
            csl = new ColorStateList(
                new int[][]{
                    new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_pressed }, // pressed
                    new int[] { -android.R.attr.state_enabled }, // disabled
                    new int[] {} // default
                },
                new int[] {
                    UiUtils.lighten(buttonColor, 0.5), // lighten
                    UiUtils.withAlpha(buttonColor, 0x26), // 0.15 and 255 * 0.15 = 38 in hexa
                    buttonColor
                });
        }
        logger.debug("{}", csl);
        return csl;
    }

    public static ColorStateList defaultColorList() {
        // Enabled/disabled colors based on the configured primary color.
        return enabledColorList(TagConfig.getInstance().getPrimaryColorInt());
    }

    public static StateListDrawable createRoundedBackground(final Resources res) {
        // RecipientView uses this background; its added state_checked selects the primary-color
        // tint.
        return createStateDrawableFull(
                res,
                R.drawable.rounded_rect,
                res.getColor(R.color.colorWidgetBackground), // normal
                TagConfig.getInstance().getSecondaryColorInt(), // pressed
                TagConfig.getInstance().getPrimaryColorInt() // checked/selected
        );
    }

    public static ColorStateList defaultTextColors() {
        // The value from getPrimaryColorLuminance is used as the checked text color; other states
        // use black, faded when disabled.
        final int main = TagConfig.getInstance().getPrimaryColorLuminance();
        return createTextColors(main, 0xFF000000);
    }

    /**
     * Checked wins over selected when both are set, because it comes first; selected uses the
     * color lightened by 0.7, so black becomes (178,178,178).
     */
    public static ColorStateList createSelectorColors(int color, int normalColor) {
        return new ColorStateList(
                new int[][]{
                    new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_checked }, // checked
                    new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_selected }, // selected
                    new int[] { -android.R.attr.state_enabled }, // disabled
                    new int[] {} // default
                },
                new int[] {
                    color,
                    UiUtils.lighten(color, .7),
                    UiUtils.withAlpha(color, 0x40), // alpha 64 of 255
                    normalColor
                }
        );
    }

    public static ColorStateList primaryCheckedColors() {
        return checkedColorList(TagConfig.getInstance().getSecondaryColorInt());
    }

    public static ColorStateList primaryEnabledColors() {
        return enabledColorList(TagConfig.getInstance().getSecondaryColorInt());
    }

    /**
     * All states share normalColor, so only the disabled entry differs, by its alpha of 64.
     */
    public static StateListDrawable createStateDrawable(
            final Resources res, final int image, final int normalColor) {
        return createStateDrawableFull(
                res,
                image,
                normalColor, // not active
                normalColor, // pressed
                normalColor  // checked
        );
    }

    public static StateListDrawable createStateDrawableFull(
            final Resources res,
            final int image,
            final int normalColor,
            final int pressedColor,
            final int checkedColor) {


        // Entry order decides priority: a pressed view shows pressedColor even if checked, and a
        // disabled view that is checked or selected still shows checkedColor, because those
        // entries come before the disabled one.
        final StateListDrawable states = new StateListDrawable();

        // on press
        states.addState(new int[] {android.R.attr.state_pressed},
                UiUtils.getTintedDrawable(res, image, pressedColor));
        // on checked
        states.addState(new int[] {android.R.attr.state_checked},
                UiUtils.getTintedDrawable(res, image, checkedColor));
        // on selected
        states.addState(new int[] {android.R.attr.state_selected},
                UiUtils.getTintedDrawable(res, image, checkedColor));
        // not enabled
        states.addState(new int[] {-android.R.attr.state_enabled},
                UiUtils.getTintedDrawableAlpha(res, image, normalColor, 64)); // lighter alpha
        // enabled and initial state
        states.addState(new int[] {},
                UiUtils.getTintedDrawable(res, image, normalColor));

        return states;
    }

    /**
     * Checked requires enabled, so a disabled checked view falls to the faded normalOff entry.
     */
    public static ColorStateList createTextColors(final int normalOn, final int normalOff) {
        return new ColorStateList(
                new int[][]{
                    new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_checked }, // checked
                    new int[] { -android.R.attr.state_enabled }, // disabled
                    new int[] {} // default
                },
                new int[] {
                    normalOn,
                    UiUtils.withAlpha(normalOff, 0x40), // alpha 64 of 255
                    normalOff
                }
        );
    }


}
