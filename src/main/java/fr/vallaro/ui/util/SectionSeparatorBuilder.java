/*
 * Fluent builder for a section separator made of a label and a horizontal rule. The setters only
 * record values. Each `build` inflates a fresh `section_separator` layout and applies the label,
 * colors, rule visibility and optional layout params to it. `setLayoutSize` reads dimensions
 * through the context, so the context passed at construction must be non-null.
 */
package fr.vallaro.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;

import vallaro.mwallet.app.pepele.R;

public class SectionSeparatorBuilder {

    private String label = null;
    /**
     * Both colors stay 0, a fully transparent ARGB value, until useDefaultColors is called.
     */
    private int labelColor = 0;
    private int ruleColor = 0;
    private int ruleVisibility = View.VISIBLE;

    private Context context = null;
    private LinearLayout separator = null;
    /**
     * Stays null unless setLayoutSize is called, so build() leaves the view's layout params unset.
     */
    private LinearLayout.LayoutParams layoutParams = null;

    public SectionSeparatorBuilder(final Context context) {
        this.context = context;
    }

    public static SectionSeparatorBuilder create(final Context context) {
        return new SectionSeparatorBuilder(context);
    }

    private void buildView() {
        // Inflating with a null root drops the layout XML's root params, which is why explicit
        // params are applied only when set.
        separator = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.section_separator, null);

        separator.setId(AppUtils.generateViewId());
        if (layoutParams != null) {
            separator.setLayoutParams(layoutParams);
        }

        // Get the inner TextView
        final TextView labelView = (TextView) separator.findViewById(R.id.sep_label);
        // Null checks let a layout without these ids still build without crashing.
        if (labelView != null) {
            labelView.setText(label);
            labelView.setTextColor(labelColor);
            labelView.setTypeface(Fonts.getRegularTypeface(context));
        }

        // Get the View part which represents a linear rule
        final View sepRule = separator.findViewById(R.id.sep_rule);
        if (sepRule != null) {
            sepRule.setBackgroundColor(ruleColor);
            sepRule.setVisibility(ruleVisibility);
        }
        // The separator is made non-focusable.
        separator.setFocusable(false);
    }

    public View build() {
        // Every call inflates a new view, so one builder can produce several identical separators;
        // the field keeps only the latest.
        buildView();
        return separator;
    }

    public SectionSeparatorBuilder setLabel(final String label) {
        this.label = label;
        return this;
    }

    public SectionSeparatorBuilder setLayoutSize(final int width, final int height) {
        layoutParams = new LinearLayout.LayoutParams(width, height);
        // Horizontal margins use the screen padding and vertical margins use large_margin.
        layoutParams.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
                context.getResources().getDimensionPixelSize(R.dimen.large_margin),
                context.getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
                context.getResources().getDimensionPixelSize(R.dimen.large_margin)
        );
        return this;
    }

    public SectionSeparatorBuilder hideRule() {
        // INVISIBLE keeps the rule's space in the layout, unlike GONE.
        this.ruleVisibility = View.INVISIBLE;
        return this;
    }

    public SectionSeparatorBuilder useDefaultColors() {
        // Black label text and a rule in the configured secondary color.
        this.labelColor = 0xFF000000; // black
        this.ruleColor = TagConfig.getInstance().getSecondaryColorInt();
        return this;
    }

}
