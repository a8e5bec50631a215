/*
 * Screen that switches a confidentiality flag held by TagConfig on or off, and every change must
 * first pass FingerprintAuth. onCreate builds the views, then decides using two LocationStatus
 * checks. Only when both pass does it label the button and attach the toggle listener; otherwise
 * showError blocks the button, shows the reason and turns the flag off. updateToggleLabel reads
 * the flag afresh on each call, so the button text follows TagConfig rather than any local state.
 * It is also the only place on this screen that re-enables the button.
 */
package fr.vallaro.mwallet.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.core.security.auth.FingerprintAuth;
import app.location.check.LocationStatus;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SettingConfidentiality extends BaseActivity {

    private final static org.slf4j.Logger LOG6 = LoggerFactory.getLogger(SettingConfidentiality.class);

    private Button toggleButton;
    private TextView statusText;

    private void setupToggleClickListener() {
        // The button is disabled before authentication starts, and both callbacks end in
        // updateToggleLabel, which re-enables it, so another tap cannot start a second
        // authentication while one is pending.
        toggleButton.setOnClickListener(v -> {
            // Disable during re-auth
            v.setEnabled(false);

            // Toggle action
            Runnable r = () -> {
                // The flag is read when the callback runs, so the toggle flips whatever state
                // holds at that moment.
                if (TagConfig.getInstance().isConfidential(this)) {
                    TagConfig.getInstance().revokeConfidentiality(this);
                } else {
                    TagConfig.getInstance().grantConfidentiality(this);
                }

                updateToggleLabel();
            };
            // On failure the flag is left as it was; the label refresh only re-enables the button
            // before the warning dialog appears.
            Runnable onError = () -> {
                updateToggleLabel();
                AppUtils.createLoggedMessageDialog(this,
                        LocaleManager.getInstance().localize("unable_to_authenticate_user"),
                        null, "SettingConfidentialityWarning").show();
            };

            FingerprintAuth.authenticate(this, new FingerprintAuth.Callbacks(r, onError));
        });
    }

    /**
     * In this path no click listener is ever attached and the button stays disabled, and the flag
     * is forced off, so here it can only end up off.
     */
    private void showError(String message) {
        // Block
        toggleButton.setEnabled(false);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        // Forcefully reset confidentiality mode
        TagConfig.getInstance().revokeConfidentiality(this);
    }

    private void updateToggleLabel() {
        toggleButton.setEnabled(true);
        if (TagConfig.getInstance().isConfidential(this)) {
            toggleButton.setText(LocaleManager.getInstance().localize("setting_confidentiality_deactivate_button"));
        } else {
            toggleButton.setText(LocaleManager.getInstance().localize("setting_confidentiality_activate_button"));
        }
    }

    @Override
    protected void onCreate(Bundle params) {
        super.onCreate(params);
        showToast(LocaleManager.getInstance().localize("setting_confidentiality"));

        getLayoutInflater().inflate(R.layout.setting_confidentiality, bodyLayout);

        statusText = (TextView) findViewById(R.id.setting_confidentiality_text);
        statusText.setTypeface(Fonts.getRegularTypeface(this));

        toggleButton = (Button) findViewById(R.id.setting_confidentiality_button);

        // Colorizing
        ViewCompat.setBackgroundTintList(toggleButton, ColorStateLists.primaryEnabledColors());
        toggleButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        TextView introTextView = (TextView) findViewById(R.id.setting_confidentiality_intro_text);
        introTextView.setTypeface(Fonts.getRegularTypeface(this));
        introTextView.setText(LocaleManager.getInstance().localize("setting_confidentiality_why"));

        // Enforced and available offers the toggle; enforced but unavailable shows the
        // no-enrolled-fingerprints message; not enforced shows the no-hardware message.
        if (LocationStatus.isLocationEnforced(this)) {
            if (LocationStatus.isLocationAvailable(this)) {
                updateToggleLabel();
                setupToggleClickListener();
            } else {
                showError(LocaleManager.getInstance().localize("setting_confidentiality_no_enrolled_fingerprints"));
            }
        } else {
            showError(LocaleManager.getInstance().localize("setting_confidentiality_no_fingerprint_hardware"));
        }
    }

    @Override
    public void onPageSelected(int position) {
    }
}
