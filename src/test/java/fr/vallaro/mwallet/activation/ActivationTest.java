/*
 * Runs the activation of a new phone against a backend booted with an empty number. enterNumber
 * goes from the welcome carousel to the phone entry and validates a French national number.
 * pinStep follows the screens up to the PIN step of the identification, and typeOtp fills the code
 * fields one digit each. The passcode field carries the ActivationPasscode controller from pinStep
 * to the test that resumes it. enterNumber must come first in each test, because it boots the
 * backend that tearDown stops.
 */
package fr.vallaro.mwallet.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.Home;
import fr.vallaro.ui.CountrySpinnerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Activation of a new phone as its user runs it: welcome carousel, phone number, PIN and OTP, to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * The international form of the national number 06 12 34 56 78 once France is selected, as the
     * backend records it.
     */
    private static final String ALICE = "+33612345678";

    private Backend backend;
    /**
     * Set by pinStep and kept so that a test can resume the screen paused under the
     * identification.
     */
    private ActivityController<ActivationPasscode> passcode;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A new phone from its start to the phone entry, where the French national number is typed and validated. */
    private ActivationActivity enterNumber(String national) throws Exception {
        backend = PhoneLauncher.boot("");
        // a new phone, not the one an earlier test began to activate (the singletons outlive a test)
        TagConfig.getInstance().clearActivation(true);
        // Follows the launch until the welcome carousel opens.
        Activity welcome = PhoneLauncher.follow(PhoneLauncher.launch(), WelcomeCarousel.class);
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        ActivationActivity entry = (ActivationActivity) PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        // the phone number is typed in, not read from the phone
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // positionOf("FR") selects France, so the national number is read as French.
        Spinner countries = entry.findViewById(R.id.activation_mobile_countries_spinner);
        countries.setSelection(((CountrySpinnerAdapter) countries.getAdapter()).positionOf("FR"));
        // A short wait lets the selection take effect before the number is typed.
        PhoneLauncher.waitForNextScreen(200);
        ((EditText) entry.findViewById(R.id.activation_mobile_phone)).setText(national);
        entry.findViewById(R.id.activation_mobile_button_validate).performClick();
        return entry;
    }

    /**
     * From the phone entry to the PIN step of the identification. ActivationPasscode, which starts it, stays
     * paused underneath, as the system keeps it.
     */
    private Activity pinStep(ActivationActivity entry) throws Exception {
        // Screens started before ActivationPasscode are opened one by one as they come, with up to
        // 5 s of waiting for each.
        Intent next = PhoneLauncher.waitForNextScreen(5000);
        while (!ActivationPasscode.class.getName().equals(next.getComponent().getClassName())) {
            PhoneLauncher.open(next);
            next = PhoneLauncher.waitForNextScreen(5000);
        }
        // ActivationPasscode is built through a controller rather than opened, so the test holds
        // it to pause it and resume it later.
        passcode = Robolectric.buildActivity(ActivationPasscode.class, next).setup();
        Activity screen = PhoneLauncher.follow(PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000)),
                IdentificationOperationActivity.class);
        // The passcode screen is paused only once the identification screen is open on top of it,
        // as the system would pause it.
        passcode.pause();
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains(
                LocaleManager.getInstance().localize("activationpasscodemessage")));
        return screen;
    }

    private static void typeOtp(Activity screen, String otp) throws Exception {
        // The digits go to the container's children in order, one per field, so a code shorter
        // than the fields leaves the last ones empty.
        LinearLayout fields = screen.findViewById(R.id.code_edit_text_container);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) fields.getChildAt(i)).setText(otp.substring(i, i + 1));
        }
        screen.findViewById(R.id.otp_validate_button).performClick();
    }

    @Test
    public void activationReachesHomeWithTheUsersData() throws Exception {
        Activity screen = pinStep(enterNumber("06 12 34 56 78"));

        PhoneLauncher.typePin(screen, backend, "1234");
        // The code the backend sent to this number once the PIN was accepted.
        String otp = backend.lastOtp(ALICE);
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains(
                LocaleManager.getInstance().localize("activationcodemessage")));
        // a short code is not sent
        typeOtp(screen, otp.substring(1));
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains(
                LocaleManager.getInstance().localize("dialog_incomplete_input_message")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        typeOtp(screen, otp);

        // After the right code the app starts a chain of screens, which follow waits through until
        // Home.
        String home = PhoneLauncher.describe(PhoneLauncher.follow(PhoneLauncher.open(PhoneLauncher.waitForNextScreen(5000)), Home.class));
        assertTrue(home, home.contains("Alice Martin"));
        assertTrue(home, home.contains("1 250,50 € / 500 000 FCFA"));
        // The backend recorded the device under this number, with the same private key the app now
        // holds.
        assertEquals(ALICE, backend.state().getJSONArray("devices").getJSONObject(0).getString("phone"));
        assertEquals(TagConfig.getInstance().getPrivateKey(), backend.state().getJSONArray("devices").getJSONObject(0).getString("privatekey"));
    }

    @Test
    public void wrongPinIsAskedAgainAndBackReturnsToThePhoneEntry() throws Exception {
        Activity screen = pinStep(enterNumber("06 12 34 56 78"));

        // With a wrong PIN the backend sends no code, and the screen shows the refusal.
        PhoneLauncher.typePin(screen, backend, "4321");
        assertNull(backend.lastOtp(ALICE));
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains("Wrong PIN code."));
        // Acknowledging the message brings the PIN request back.
        screen.findViewById(R.id.message_ack_button).performClick();
        PhoneLauncher.waitForNextScreen(500);
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains(
                LocaleManager.getInstance().localize("activationpasscodemessage")));

        // Back asks whether to cancel, and confirming finishes the identification screen.
        screen.onBackPressed();
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains(
                LocaleManager.getInstance().localize("operation_cancel_confirm_message")));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneLauncher.waitForNextScreen(200);
        assertTrue(screen.isFinishing());
        // Once resumed, ActivationPasscode starts the locale download, whose next-target extra
        // names the phone entry.
        passcode.resume();
        Intent download = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(ActivationActivity.class, download.getSerializableExtra("vallaro.extra.localedownload.next_target"));
        // the reset also dropped the preference that points the app at the stand-in, its platform here (set
        // again as PhoneLauncher.boot sets it)
        TagConfig.getInstance().init(passcode.get().getApplication());
        TagConfig.getInstance().setHostUrl(backend.url());
        // The download screen then leads back to the phone entry.
        PhoneLauncher.follow(PhoneLauncher.open(download), ActivationActivity.class);
    }

    @Test
    public void unknownNumberIsRefused() throws Exception {
        ActivationActivity entry = enterNumber("06 99 99 99 99");

        // No screen follows within 2 s, so the entry stays open and shows the backend's refusal.
        assertNull(PhoneLauncher.waitForNextScreen(2000));
        assertTrue(PhoneLauncher.describe(entry), PhoneLauncher.describe(entry).contains("This phone number is not registered."));
    }

    @Test
    public void olderServerActivatesThroughTheLegacyEndpoints() throws Exception {
        // For this number the code is checked through spadclientactivationcodeverif.php with an
        // activationcode= field, and the app then holds platform version 5.0.
        Activity screen = pinStep(enterNumber("06 11 22 33 44"));

        PhoneLauncher.typePin(screen, backend, "2468");
        typeOtp(screen, backend.lastOtp("+33611223344"));

        String home = PhoneLauncher.describe(PhoneLauncher.follow(PhoneLauncher.open(PhoneLauncher.waitForNextScreen(5000)), Home.class));
        assertTrue(home, home.contains("Chloé Petit"));
        assertTrue(backend.lastBody("/spad/spadclientactivationcodeverif.php"), backend.lastBody("/spad/spadclientactivationcodeverif.php")
                .contains("activationcode="));
        assertEquals("5.0", TagConfig.getInstance().getPlatformVersion());
    }
}
