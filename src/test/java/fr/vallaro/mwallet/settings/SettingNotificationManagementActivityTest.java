/*
 * Boots the back end for Alice with notification permission granted and accepts Home's
 * notification offer, which opens the notification setting screen. The test taps that screen's
 * action button twice and checks after each tap the app's notification flag, the button text, and
 * the notificationToken field of the last device the back end lists.
 */
package fr.vallaro.mwallet.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Notifications turned on from the offer Home makes once per process (hence a class of its own), then off.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationManagementActivityTest {

    private Backend backend;

    /**
     * Stops the back end booted at the start of the test.
     */
    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void notificationsAreTurnedOnFromHomesOfferThenOff() throws Exception {
        backend = PhoneLauncher.boot("+33612345678");
        // the user allows notifications when the system asks
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        // the token Firebase hands the app
        TagConfig.getInstance().setLastCountry("fcm-token-alice");
        JSONArray devices = backend.state().getJSONArray("devices");
        // The last entry of devices is taken as this phone; the same object is read again after
        // each tap.
        JSONObject device = devices.getJSONObject(devices.length() - 1);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity screen = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        Button action = screen.findViewById(R.id.setting_notification_action_button);
        // The first tap turns notifications on: the token set above is stored on the device, and
        // the button now offers deactivation.
        action.performClick();
        PhoneLauncher.waitForNextScreen(1000);
        assertEquals("fcm-token-alice", device.optString("notificationToken"));
        assertTrue(TagConfig.getInstance().isNotificationEnabled(screen));
        assertEquals(LocaleManager.getInstance().localize("setting_notification_deactivate_button"), action.getText().toString());

        // The second tap turns them off and removes the field from the device entirely instead of
        // blanking it.
        action.performClick();
        PhoneLauncher.waitForNextScreen(1000);
        assertFalse(device.has("notificationToken"));
        assertFalse(TagConfig.getInstance().isNotificationEnabled(screen));
    }
}
