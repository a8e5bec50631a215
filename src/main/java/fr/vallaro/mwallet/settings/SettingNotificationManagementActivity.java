/*
 * Shows an explanation and one toggle button that registers the device for notifications on the
 * server or unregisters it. The action is chosen from TagConfig's stored state at the moment of
 * the click. A click disables the button and starts the matching operation with this screen as its
 * result listener. onSuccess writes the new state to TagConfig only when the response carries a
 * valid screen; any other response goes through onFailure. Both paths re-enable the button and
 * relabel it from the stored state. When notifications cannot be used at all, the button is hidden
 * and never gets a listener.
 */
package fr.vallaro.mwallet.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;
import fr.valvaren.notification.NotificationRegisterOperation;
import fr.valvaren.notification.NotificationUnregisterOperation;
import fr.valvaren.request.ServerRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Notification opt-in: one button registers the device for push notifications on the server, or
 * unregisters it. The choice is kept in TagConfig only once the server has accepted it.
 */
public class SettingNotificationManagementActivity extends BaseActivity implements ServerRequest.ResultListener {

    private static final Logger LOG = LoggerFactory.getLogger(SettingNotificationManagementActivity.class);

    private Button actionButton;

    /**
     * Re-enables the button and labels it with the action a click would take: deactivate when
     * notifications are stored as on, activate otherwise.
     */
    private void updateActionButton() {
        actionButton.setEnabled(true);
        if (TagConfig.getInstance().isNotificationEnabled(this)) {
            actionButton.setText(LocaleManager.getInstance().localize("setting_notification_deactivate_button"));
        } else {
            actionButton.setText(LocaleManager.getInstance().localize("setting_notification_activate_button"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("setting_notification_title"));

        getLayoutInflater().inflate(R.layout.setting_notification_management, bodyLayout);

        TextView explanation = (TextView) findViewById(R.id.setting_notification_explanation_text);
        explanation.setTypeface(Fonts.getRegularTypeface(this));

        actionButton = (Button) findViewById(R.id.setting_notification_action_button);
        ViewCompat.setBackgroundTintList(actionButton, ColorStateLists.primaryEnabledColors());
        actionButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        if (!TagConfig.getInstance().canUseNotifications()) {
            explanation.setText(LocaleManager.getInstance().localize("setting_notification_not_available_text"));
            actionButton.setVisibility(View.GONE);
            // Returning here leaves the button with no listener.
            return;
        }

        explanation.setText(LocaleManager.getInstance().localize("setting_notification_text"));
        updateActionButton();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the server answers
                v.setEnabled(false);
                if (TagConfig.getInstance().isNotificationEnabled(SettingNotificationManagementActivity.this)) {
                    new NotificationUnregisterOperation(SettingNotificationManagementActivity.this)
                            .execute(SettingNotificationManagementActivity.this, true);
                } else {
                    // Since Android 13 the user must also allow the app to post notifications
                    if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(SettingNotificationManagementActivity.this,
                            Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // The permission request does not block: the registration below starts at
                        // once, whatever the user answers.
                        ActivityCompat.requestPermissions(SettingNotificationManagementActivity.this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 84);
                    }
                    new NotificationRegisterOperation(SettingNotificationManagementActivity.this)
                            .execute(SettingNotificationManagementActivity.this, true);
                }
            }
        });
    }

    @Override
    public void onSuccess(ServerRequest request) {
        // A response with no screen, or an invalid one, counts as a failure and goes on with the
        // request's own code and message.
        if (request.getScreen() != null && request.getScreen().isValid()) {
            // Any request that is not a registration is taken to be the unregistration started by
            // the button.
            if (request instanceof NotificationRegisterOperation) {
                TagConfig.getInstance().enableNotifications();
            } else {
                TagConfig.getInstance().disableNotifications();
            }
            updateActionButton();
        } else {
            onFailure(request, request.code, request.message);
        }
    }

    @Override
    public void onFailure(ServerRequest request, int status, String error) {
        LOG.warn("Notification setting not changed: {} ({})", error, status);
        // The stored state was not changed, so the button returns to its previous label and can be
        // pressed again.
        updateActionButton();
        AppUtils.createLoggedMessageDialog(this,
                error != null ? LocaleManager.getInstance().localize(error) : LocaleManager.getInstance().localize("server_error_message"),
                null, "SettingNotificationWarning").show();
    }

    /**
     * No view on this screen calls it, so it is left empty.
     */
    @Override
    public void onPageSelected(int position) {
    }
}
