package fr.vallaro.mwallet.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import fr.vallaro.mwallet.Home;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Payment by sound token: the merchant's token played into the microphone, the server's
 * confirmation or PIN step, the ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String ALICE = "+33612345678";

    private Backend backend;

    /** Recorders the app opened on the microphone. */
    private volatile int recorders;

    /** The payment screen, under control to leave it at the end. */
    private ActivityController<? extends Activity> paymentScreen;

    /** The user leaves the payment screen: it stops listening, and the next test's screen has the microphone. */
    @After
    public void tearDown() throws Exception {
        paymentScreen.pause();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AudioRecorder Thread")) {
                thread.join(5000);
            }
        }
        backend.stop();
    }

    /**
     * What the microphone records while a token is played near it: each hex digit d a 100 ms tone
     * of 1000 + 100 * d Hz and 60 ms of silence (the demodulator stand-in's scheme), then silence.
     */
    private static short[] played(String token) {
        short[] sound = new short[token.length() * 1280];
        for (int i = 0; i < token.length(); i++) {
            int hz = 1000 + 100 * Character.digit(token.charAt(i), 16);
            for (int n = 0; n < 800; n++) {
                sound[i * 1280 + n] = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
            }
        }
        return sound;
    }

    /** Alice on Home taps the pay button, allowing the microphone, which hears the given sound. */
    private Activity payment(short[] sound) throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        // Home asks once for notifications: the user says no
        Dialog optIn = ShadowDialog.getLatestDialog();
        if (optIn != null && optIn.isShowing()) {
            PhoneLauncher.tap(optIn.getWindow().getDecorView(), "No");
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the shadow asks the provider for the source at each read: one source per recording
        // (each reads on its own thread), from the start of the sound
        Map<Thread, ShadowAudioRecord.AudioRecordSource> microphone = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> microphone.computeIfAbsent(Thread.currentThread(), t -> {
            recorders++;
            return new ShadowAudioRecord.AudioRecordSource() {
                int at = 0;

                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(size / 8);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = at < sound.length ? sound[at++] : 0;
                    }
                    return size;
                }
            };
        }));
        PhoneLauncher.tap(home.getWindow().getDecorView(), "PAY");
        paymentScreen = PhoneLauncher.control(PhoneLauncher.waitForNextScreen(1000));
        return paymentScreen.get();
    }

    @Test
    public void confirmedPaymentEndsOnTheTicket() throws Exception {
        payment(played("118822"));
        Activity screen = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(8000));
        assertTrue(PhoneLauncher.describe(screen), screen instanceof PaymentConfirm);
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains("Boulangerie"));

        screen.findViewById(R.id.confirm_button_yes).performClick();
        Activity ticket = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(5000));

        assertTrue(PhoneLauncher.describe(ticket), ticket instanceof PaymentTicket);
        assertTrue(PhoneLauncher.describe(ticket), PhoneLauncher.describe(ticket).contains("Payment of 3,20 € to Boulangerie"));
        assertEquals(125050 - 320, backend.balance("1001"));
        assertEquals(320, backend.balance("3002"));
    }

    @Test
    public void pinPaymentRefusesAWrongPinThenPays() throws Exception {
        payment(played("731904"));
        Activity screen = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(8000));
        assertTrue(PhoneLauncher.describe(screen), screen instanceof PaymentPasscode);

        PhoneLauncher.typePin(screen, backend, "4321");
        assertNull(PhoneLauncher.waitForNextScreen(2000));
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains("Wrong PIN code. Please try again."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(125050, backend.balance("1001"));

        screen.findViewById(R.id.button_clear).performClick();
        PhoneLauncher.typePin(screen, backend, "1234");
        Activity ticket = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(5000));

        assertTrue(PhoneLauncher.describe(ticket), PhoneLauncher.describe(ticket).contains("Payment of 18,99 € to Supermarché Central"));
        assertEquals(125050 - 1899, backend.balance("1001"));
        assertEquals(1899, backend.balance("3001"));
    }

    @Test
    public void pinPaymentCancelledAfterAWrongPinIsCancelledOnTheServer() throws Exception {
        payment(played("731904"));
        Activity screen = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(8000));
        PhoneLauncher.typePin(screen, backend, "4321");
        assertNull(PhoneLauncher.waitForNextScreen(2000));
        ShadowDialog.getLatestDialog().dismiss();

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneLauncher.waitForNextScreen(2000);

        assertEquals("cancelled", backend.state().getJSONArray("paymentRequests").getJSONObject(0).getString("status"));
        assertEquals(125050, backend.balance("1001"));
    }

    @Test
    public void silenceIsRetriedOnThePaymentScreen() throws Exception {
        Activity screen = payment(new short[0]);

        // "signal too low" after 2 s of silence: the demodulator listens again
        assertNull(PhoneLauncher.waitForNextScreen(6000));
        assertTrue(PhoneLauncher.describe(screen), recorders >= 2);
        assertFalse(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains("dialog:"));
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        Activity screen = payment(played("abcde"));

        assertNull(PhoneLauncher.waitForNextScreen(3000));
        assertTrue(PhoneLauncher.describe(screen), PhoneLauncher.describe(screen).contains("Unknown payment."));
        assertEquals(125050, backend.balance("1001"));
    }
}
