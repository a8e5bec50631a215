/*
 * Shows a yes/no confirmation with an icon and a message taken from public fields set before the
 * view is created. Each button is tinted and wired only if its listener is set, so a screen can
 * offer a single choice. Clicks go straight to the caller's listeners.
 */
package fr.vallaro.mwallet.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.TagConfig;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class ConfirmFragment extends Fragment {

    /**
     * Defaults to a help icon; setting -1 hides the image entirely.
     */
    public int iconRes = R.drawable.ic_help_48dp;
    /**
     * A null message leaves the text view empty.
     */
    public String message = null;
    public View.OnClickListener yesListener = null;
    public View.OnClickListener noListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ConstraintLayout v = (ConstraintLayout) inflater.inflate(R.layout.fragment_confirm_base, container, false);

        ImageView iconView = v.findViewById(R.id.confirm_header_image);
        if (iconView != null) {
            // Any value other than -1 is used as a drawable resource id.
            if (iconRes != -1) { iconView.setImageResource(iconRes); } else { iconView.setVisibility(View.GONE); }

        }

        TextView messageView = v.findViewById(R.id.confirm_message);
        if (messageView != null) {
            messageView.setTypeface(Fonts.getRegularTypeface(inflater.getContext()));
            messageView.setText(message);
        }

        ImageButton yesButton = v.findViewById(R.id.confirm_button_yes);
        // Without a listener, the yes button keeps its layout look and has no click handler.
        if (yesButton != null && yesListener != null) {
            ViewCompat.setBackgroundTintList(yesButton,ColorStateLists.primaryEnabledColors());
            // The color filter tints the button's icon with the secondary color so it contrasts
            // with the primary-tinted background.
            yesButton.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
            yesButton.setOnClickListener(yesListener);
        }

        ImageButton noButton = v.findViewById(R.id.confirm_button_no);
        if (noButton != null && noListener != null) {
            ViewCompat.setBackgroundTintList(noButton,ColorStateLists.primaryEnabledColors());
            noButton.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
            noButton.setOnClickListener(noListener);
        }

        return v;
    }
}
