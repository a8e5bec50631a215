/*
 * A checked text view that flips its own checked state on every click and then passes the click on
 * to whatever listener the caller registered. The constructor installs the toggling listener
 * through super.setOnClickListener, and the overridden setOnClickListener only stores the caller's
 * listener, so callers cannot replace the toggle. In layout edit mode the constructor stops after
 * the superclass setup and skips the background, colours and checkmark.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class ToggleCheckTextView extends AppCompatCheckedTextView {

    /**
     * Listener supplied by the caller; it runs after the toggle, so it already sees the new
     * checked state.
     */
    private OnClickListener clickListener = null;

    public ToggleCheckTextView(Context context) {
        this(context, null);
    }

    public ToggleCheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) return;

        setBackgroundDrawable(ColorStateLists.createRoundedBackground(getResources()));

        // Apply default text color
        setTextColor(ColorStateLists.defaultTextColors());

        // Apply default font size
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));

        // Center text vertically
        setGravity(Gravity.CENTER_VERTICAL);

        // Toggle on click, then forward to the registered listener
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle checkbox
                ((CheckedTextView)view).toggle();

                // Call click listener
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        // Use the theme's multiple-choice indicator as checkmark, tinted with the text colors
        Resources.Theme theme = getContext().getTheme();
        // Reads listChoiceIndicatorMultiple as defined by the AppBaseTheme style resource, not by
        // whatever theme the context carries.
        TypedArray ta = theme.obtainStyledAttributes(R.style.AppBaseTheme, new int[] {android.R.attr.listChoiceIndicatorMultiple});
        int checkMarkRes = ta.getResourceId(0, 0);
        Drawable checkMark = ContextCompat.getDrawable(getContext(), checkMarkRes);
        if (checkMark != null) {
            // Wrapping a mutated copy gives this view its own tintable checkmark, so the tint list
            // applies here without changing the theme's shared drawable.
            checkMark = DrawableCompat.wrap(checkMark.mutate());
            DrawableCompat.setTintList(checkMark, ColorStateLists.defaultTextColors());
            setCheckMarkDrawable(checkMark);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener instead of passing it to super, which keeps the toggling listener
        // installed; passing null only stops the forwarding.
        this.clickListener = l;
    }
}
