/*
 * Builds a button-like layout that starts with a contact icon and reports each click to a
 * PageSelectionListener with the page index -2. A touch listener dims it to half opacity while
 * pressed, and returns false so the click listener still fires. showLabel and hideIcon share the
 * icon and label fields. When showLabel first creates the label, it places it after the icon if
 * the icon still exists, and otherwise centres it with padding on all sides. So calling hideIcon
 * before showLabel gives the centred, padded layout.
 */
package fr.vallaro.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.ui.PageSelectionListener;
import fr.vallaro.ui.util.ViewFades;

import vallaro.mwallet.app.pepele.R;

public class ContactSearchButton extends RelativeLayout{
    private ImageView icon = null;
    private TextView label = null;
    private PageSelectionListener listener = null;
    public ContactSearchButton(Context context,PageSelectionListener listener){
        super(context);
        this.listener = listener;
        this.setBackgroundResource(R.drawable.keyboard_button);
        this.setGravity(Gravity.CENTER);
        // initIcon must run before addView, because the icon field is null until it is created
        // there.
        initIcon();
        this.addView(this.icon);

        // Set click listener
        this.setClickable(true);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener always receives the fixed value -2 from this button.
                ContactSearchButton.this.listener.onPageSelected(-2);
            }
        });
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() == MotionEvent.ACTION_DOWN)||(event.getAction() == MotionEvent.ACTION_MOVE)) {
                    ViewFades.setViewAlpha(v, 0.5f);

                } else {
                    ViewFades.setViewAlpha(v, 1);
                }
                return false;
            }
        });

    }

    private void initIcon(){
        if(this.icon == null) {
            this.icon = new ImageView(this.getContext());
            this.icon.setImageResource(R.drawable.ic_contact_48dp);
            this.icon.setAdjustViewBounds(true);
            // A generated id lets showLabel anchor the label to the icon and hideIcon check that
            // the icon is still a child.
            this.icon.setId(AppUtils.generateViewId());
            RelativeLayout.LayoutParams iconProps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Only the top and bottom margins are set, both to the default screen padding; the
            // left and right margins stay zero.
            iconProps.setMargins(0,
                    this.getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
                    0,
                    this.getResources().getDimensionPixelSize(R.dimen.screens_default_padding));
            this.icon.setLayoutParams(iconProps);
        }
    }

    public void showLabel(){
        // The label and its layout rules are built only on the first call; later calls reuse it as
        // it is.
        if(this.label == null){
            RelativeLayout.LayoutParams labelProps = new RelativeLayout.LayoutParams
                    (
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.label = new TextView(this.getContext());

            if(this.icon != null){
                // END_OF exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
                // RIGHT_OF.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                    labelProps.addRule(RelativeLayout.RIGHT_OF, this.icon.getId());
                } else {
                    labelProps.addRule(RelativeLayout.END_OF, this.icon.getId());
                }

                labelProps.addRule(RelativeLayout.CENTER_VERTICAL);
                // Next to the icon, only right padding is added, so the text does not touch the
                // button's edge.
                this.label.setPadding(0,0,
                        this.getResources().getDimensionPixelSize(R.dimen.medium_margin),0);
            } else {
                labelProps.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.label.setPadding(this.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                        this.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                        this.getResources().getDimensionPixelSize(R.dimen.medium_margin),
                        this.getResources().getDimensionPixelSize(R.dimen.medium_margin));
            }

            this.label.setText(LocaleManager.getInstance().localize("button_search_in_contacts"));
            this.label.setId(AppUtils.generateViewId());
            this.label.setLayoutParams(labelProps);
        }
        // Adding only when the label is not yet a child keeps repeated calls from adding the same
        // view twice, which addView would reject.
        if(this.findViewById(this.label.getId()) == null){
            this.addView(this.label);
        }
    }

    public void hideIcon(){
        if(this.icon != null && this.findViewById(this.icon.getId()) != null){
            this.removeView(this.icon);
            // Clearing the field makes a label created after this call centre itself; a label that
            // already exists keeps its rule relative to the icon.
            this.icon = null;
        }
    }
}
