/*
 * A text view that styles itself in code. Each constructor chain ends in the three-argument
 * constructor, which gives the view a generated id, centred black text at the medium size, side
 * padding, margin layout params that fill the parent's width, and the regular typeface.
 * layoutBelow later swaps those params for RelativeLayout params so that the view sits under
 * another view by id.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.recipient.AppUtils;

import vallaro.mwallet.app.pepele.R;

public class StyledTextView extends AppCompatTextView {
    private static Logger logger = LoggerFactory.getLogger(StyledTextView.class);

    public StyledTextView(Context context) {
        this(context, null);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Assign a generated view id
        this.setId(AppUtils.generateViewId());

        // Center text horizontally and vertically
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Apply style
        setTextColor(Color.BLACK);

        // Apply default font size
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.medium_text_size));

        // Apply padding
        setPadding(getResources().getDimensionPixelSize(R.dimen.screens_default_padding), 0, getResources().getDimensionPixelSize(R.dimen.screens_default_padding), 0);

        // Apply margins
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are pixel sizes taken from dimension resources: the default padding on both
        // sides, the large margin above and the small margin below.
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.screens_default_padding), getResources().getDimensionPixelSize(R.dimen.large_margin), getResources().getDimensionPixelSize(R.dimen.screens_default_padding), getResources().getDimensionPixelSize(R.dimen.small_margin));
        setLayoutParams(params);

        // Force typeface
        setTypeface(Fonts.getRegularTypeface(getContext()));
    }

    /**
     * Call this after the constructor, since it builds on the layout params the constructor set.
     */
    public void layoutBelow(int refViewId) {
        // Apply layout below reference id
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getLayoutParams());
        // getLayoutParams is declared as plain LayoutParams, so this copy constructor keeps only
        // width and height and drops the margins; that is why the same margins are set again here.
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.screens_default_padding), getResources().getDimensionPixelSize(R.dimen.large_margin), getResources().getDimensionPixelSize(R.dimen.screens_default_padding), getResources().getDimensionPixelSize(R.dimen.small_margin));
        // The rule only takes effect when the parent is a RelativeLayout and refViewId is the id
        // of a sibling view, for example one generated by another StyledTextView's constructor.
        layoutParams.addRule(RelativeLayout.BELOW, refViewId);
        setLayoutParams(layoutParams);
    }
}
