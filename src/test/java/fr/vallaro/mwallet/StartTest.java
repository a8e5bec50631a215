/*
 * Robolectric tests of app start-up. Each test boots a back end with PhoneLauncher and launches
 * the app as the launcher would. It then checks the screen it reaches, the dialogs it shows or the
 * intents its buttons start. home() follows the launch to Home, and tearDown stops the back end
 * after each test.
 */
package fr.vallaro.mwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.activation.WelcomeCarousel;
import fr.vallaro.mwallet.transfer.TransferActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The app started as a phone's launcher starts it, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String ALICE = "+33612345678";

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    private Home home() throws Exception {
        // The cast assumes the launch ends on Home; any other screen fails the test.
        return (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
    }

    @Test
    public void activatedPhoneStartsOnHomeWithTheUsersData() throws Exception {
        backend = PhoneLauncher.boot(ALICE);

        String screen = PhoneLauncher.describe(home());

        assertTrue(screen, screen.contains("Alice Martin"));
        // Both balances appear on one line, with space-grouped thousands and the currency after
        // each amount.
        assertTrue(screen, screen.contains("1 250,50 € / 500 000 FCFA"));
        assertTrue(screen, screen.contains("Agent cash-in"));
    }

    @Test
    public void newPhoneStartsOnTheWelcomeCarousel() throws Exception {
        // An empty number boots a phone with no activated user, so start-up goes to the welcome
        // carousel.
        backend = PhoneLauncher.boot("");

        PhoneLauncher.follow(PhoneLauncher.launch(), WelcomeCarousel.class);
    }

    @Test
    public void failedDownloadEndsOnWarning() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        // Stopping the back end right after boot makes the start-up download fail, which must end
        // on the Warning screen with the localized network error.
        backend.stop();

        Activity warning = PhoneLauncher.follow(PhoneLauncher.launch(), Warning.class);

        String screen = PhoneLauncher.describe(warning);
        assertTrue(screen, screen.contains(LocaleManager.getInstance().localize("network_error_message")));
    }

    @Test
    public void balanceIsRevealedOnlyAfterTheFingerprintUnderConfidentiality() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        ShadowFingerprintManager sensor = PhoneLauncher.fingerprintSensor();
        // Confidentiality is granted before Home opens, so tapping the balance asks for the
        // fingerprint instead of revealing the balance.
        TagConfig.getInstance().grantConfidentiality(RuntimeEnvironment.getApplication());
        Home home = home();
        View cover = home.findViewById(R.id.balance_hider);

        home.findViewById(R.id.balance_hider_container).performClick();
        PhoneLauncher.waitForNextScreen(500);
        // After the short wait, the cover is still visible: the tap alone reveals nothing.
        assertEquals(View.VISIBLE, cover.getVisibility());

        sensor.authenticationSucceeds();
        PhoneLauncher.waitForNextScreen(1000);
        // The cover is expected to be INVISIBLE, not GONE, once the sensor succeeds.
        assertEquals(View.INVISIBLE, cover.getVisibility());
    }

    @Test
    public void carouselButtonsOpenTheirScreens() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Home home = home();

        // tap finds each carousel button by its text. SEND is checked only as an intent, while
        // INFORMATION is opened so its WebView can be inspected.
        PhoneLauncher.tap(home.getWindow().getDecorView(), "SEND");
        Intent transfer = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());

        PhoneLauncher.tap(home.getWindow().getDecorView(), "INFORMATION");
        Info info = (Info) PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        WebView page = info.webView;
        // The loaded URL must begin with the back end's address and the information path; anything
        // after that is not checked.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl(),
                Shadows.shadowOf(page).getLastLoadedUrl().startsWith(backend.url() + "/spad/spadinformation.php"));
    }

    @Test
    public void updateRequiredShowsItsDialog() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        // Raising the minimum app version makes start-up show an update dialog.
        backend.state().put("minAppVersion", "2.0");
        home();

        AlertDialog update = null;
        // The update dialog is picked out among all shown dialogs by the localized label on its
        // negative button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                    .getText().toString().equals(LocaleManager.getInstance().localize("button_update"))) {
                update = (AlertDialog) dialog;
            }
        }
        assertNotNull("no update dialog", update);
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent store = PhoneLauncher.waitForNextScreen(1000);
        // The negative button opens the store page for this package through a market: link.
        assertEquals("market://details?id=vallaro.mwallet.app.pepele", store.getDataString());
    }
}
