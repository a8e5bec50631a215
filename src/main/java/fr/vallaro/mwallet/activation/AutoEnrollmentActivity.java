package fr.vallaro.mwallet.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Self enrollment, opened after the locale download when the number lookup succeeded only as a
 * self enrollment. It tells the user that the number will be enrolled; going back returns to the
 * number input as a plain activation.
 */
public class AutoEnrollmentActivity extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(AutoEnrollmentActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("screen_title_self_enrollment_confirm"));

        TextView message = new TextView(this);
        message.setTypeface(Fonts.getRegularTypeface(this));
        message.setText(LocaleManager.getInstance().localize("activation_self_enrollment_message"));
        addView(message);

        addCenteredButton(LocaleManager.getInstance().localize("button_back"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LOG.debug("Self enrollment for {}", TagConfig.getInstance().getPhoneNumber());
    }

    @Override
    public void onBackPressed() {
        TagConfig.getInstance().setFallbackToSelfEnroll(false);
        Intent intent = new Intent(getApplicationContext(), ActivationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageSelected2(int position) {
    }
}
