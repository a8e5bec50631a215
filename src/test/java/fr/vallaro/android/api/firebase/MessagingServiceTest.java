/*
 * Robolectric tests that call MessagingService directly. Each test boots the phone and its back
 * end with PhoneLauncher.boot, creates the service through Robolectric and calls one messaging
 * callback. It then waits and checks the shown notification and what the back end recorded for
 * this device. The device record is found by matching its private key to the app's TagConfig, and
 * tearDown stops the back end after each test.
 */
package fr.vallaro.android.api.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import app.config.TagConfig;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import vallaro.backend.Backend;
import vallaro.phone.PhoneLauncher;

/**
 * Firebase's part played as on a phone: the service is created and handed a message or a new token.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private Backend backend;
    private MessagingService service;

    @Before
    public void setUp() {
        backend = PhoneLauncher.boot("+33612345678");
        service = Robolectric.setupService(MessagingService.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The stand-in's record of this phone. */
    private JSONObject device() throws Exception {
        // Scans the back end's device list for the entry whose privatekey matches this app's key;
        // when no entry matches, the test fails instead of getting null.
        JSONArray devices = backend.state().getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("privatekey").equals(TagConfig.getInstance().getPrivateKey())) {
                return devices.getJSONObject(i);
            }
        }
        throw new AssertionError("phone not registered");
    }

    @Test
    public void messageIsShownAndAcknowledged() throws Exception {
        Bundle data = new Bundle();
        // The message id set here is what the device is later expected to acknowledge to the back
        // end in notificationCallbacks.
        data.putString("google.message_id", "m-42");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Payment received");
        data.putString("gcm.notification.body", "Bob sent you 12,00 €");
        service.onMessageReceived(new RemoteMessage(data));
        // The wait gives the acknowledgement time to reach the back end before the notification
        // and the device record are checked.
        PhoneLauncher.waitForNextScreen(1000);

        List<Notification> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob sent you 12,00 €", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("m-42", device().getJSONArray("notificationCallbacks").getString(0));
    }

    @Test
    public void newTokenIsRegistered() throws Exception {
        // Notifications are switched on before the new token arrives; the token is then expected
        // in the device record.
        TagConfig.getInstance().enableNotifications();

        service.onNewToken("token-7");
        PhoneLauncher.waitForNextScreen(1000);

        assertEquals("token-7", device().getString("notificationToken"));
    }
}
