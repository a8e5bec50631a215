/*
 * A vertical, checkable list row showing a recipient name above a phone number in two
 * CheckedTextViews. A single `checked` flag is the source of truth. `setChecked` and `toggle` copy
 * it to both children and refresh the row's drawable state. `onCreateDrawableState` then adds
 * `state_checked`, so the rounded background and the text color lists can switch to their checked
 * entries.
 */
package fr.vallaro.ui.items;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import app.recipient.AppUtils;

import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class RecipientView extends LinearLayout implements Checkable {

    private static Logger logger = LoggerFactory.getLogger(RecipientView.class);

    /**
     * One-entry state set merged into the drawable state while checked; its size matches the
     * single extra slot requested in onCreateDrawableState.
     */
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };
    private boolean checked = false;

    private CheckedTextView nameView;
    private CheckedTextView phoneView;

    public RecipientView(final Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // Both children share this one params object, so changing it later affects both rows.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        nameView = new CheckedTextView(getContext());
        nameView.setId(AppUtils.generateViewId());
        // getDimensionPixelSize already returns pixels, so the PX unit stops the size from being
        // scaled a second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.medium_text_size));
        nameView.setLayoutParams(params);

        phoneView = new CheckedTextView(getContext());
        phoneView.setId(AppUtils.generateViewId());
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.smallest_text_size));
        phoneView.setLayoutParams(params);

        // Set background drawable (a state list of tinted shapes)
        setBackground(ColorStateLists.createRoundedBackground(getResources()));

        // Set text colors accordingly using a ColorStateList
        nameView.setTextColor(ColorStateLists.defaultTextColors());
        phoneView.setTextColor(ColorStateLists.defaultTextColors());

        addView(nameView);
        addView(phoneView);
    }

    /**
     * Children are CheckedTextViews, so passing the flag down lets their text color lists pick the
     * checked color.
     */
    private void syncChildren() {
        nameView.setChecked(checked);
        phoneView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so that mergeDrawableStates has room for CHECKED_STATE.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    @Override
    public void setChecked(final boolean check) {
        logger.trace("setChecked: {}", check);
        // Unchanged values return early, skipping the child updates and the drawable refresh.
        if (check != checked) {
            checked = check;
            syncChildren();
            refreshDrawableState();
        }
    }

    public void setRecipientName(final String name) {
        this.nameView.setText(name);
    }

    public void setRecipientPhone(final String phone) {
        this.phoneView.setText(phone);
    }

    @Override
    public void toggle() {
        // Routed through setChecked so the children and the background stay in step with the flag.
        setChecked(!checked);
    }
}
