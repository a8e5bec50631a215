/*
 * Drives the transaction-code screens end to end under Robolectric, against a backend booted for
 * one phone number. codes() reaches the codes list through Home, and newCode() walks an operation
 * screen through its amount and acceptor code. Each test then checks the screens' text and the
 * backend's balance and stored codes. Every test boots its own backend, which tearDown() stops.
 * The controller of the last operation screen is kept in a field, so a test can pause and resume
 * that screen after newCode() returns. Amounts are typed in cents: "1250" shows as 12,50 € and
 * takes 1250 off account 1001.
 */
package fr.vallaro.mwallet.trxcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.search.SearchActivity;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Transaction codes: the list, a new code through the operation screens, and the legacy chain
 * reached from an acceptor of the search.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeTest {

    /**
     * ALICE is the phone number the backend is booted for. CAFE is a six-digit acceptor code the
     * tests expect to be known, shown as Café du Port.
     */
    private static final String ALICE = "+33612345678";
    private static final String CAFE = "310452";

    /**
     * Each test sets this, either through codes() or directly, so tearDown() can stop it without a
     * null check.
     */
    private Backend backend;
    /** The last operation screen opened, under control to leave it and come back. */
    private ActivityController<? extends Activity> operationScreen;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home's CODE button; the codes list as the app starts it, kept under control to come back to. */
    private ActivityController<CodeActivity> codes() throws Exception {
        // The backend is booted first; the helper and every test read balances and state from this
        // same instance.
        backend = PhoneLauncher.boot(ALICE);
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        ((View) PhoneLauncher.find(home.getWindow().getDecorView(), "CODE").getParent()).performClick();
        // The list is built from the Intent that Home's click started, and setup() runs it through
        // to resumed. The test then holds a controller it can pause and resume later to make the
        // list reload.
        ActivityController<CodeActivity> codes = Robolectric.buildActivity(CodeActivity.class,
                PhoneLauncher.waitForNextScreen(1000)).setup();
        // The Intent this second wait returns is unused; the call only acts as a pause before the
        // caller reads the list.
        PhoneLauncher.waitForNextScreen(1000);
        return codes;
    }

    /** The FAB of the list: a new code operation, its amount and acceptor code typed in. */
    private Activity newCode(CodeActivity codes, String amount, String acceptorCode) throws Exception {
        codes.findViewById(R.id.fab_item_add).performClick();
        // The screen the FAB starts is taken under control and stored in operationScreen so that a
        // test can pause and resume it. Each call replaces the previous controller.
        operationScreen = PhoneLauncher.control(PhoneLauncher.waitForNextScreen(1000));
        Activity operation = operationScreen.get();
        PhoneLauncher.waitForNextScreen(500);
        // The amount is typed in cents into the EditText inside amount_input and then validated.
        // The acceptor code step follows on the same activity.
        PhoneLauncher.find(operation.findViewById(R.id.amount_input), EditText.class).setText(amount);
        operation.findViewById(R.id.amount_validate_button).performClick();
        PhoneLauncher.waitForNextScreen(500);
        typeAcceptorCode(operation, acceptorCode);
        return operation;
    }

    /** One digit a field, then Validate. */
    private static void typeAcceptorCode(Activity operation, String acceptorCode) throws Exception {
        // Each child of the container takes one character of the code, in order. A shorter code
        // leaves the later fields as they were, so "31045" fills only five. A code longer than the
        // child count makes getChildAt return null, and the setText call then throws.
        ViewGroup fields = operation.findViewById(R.id.code_edit_text_container);
        for (int i = 0; i < acceptorCode.length(); i++) {
            ((TextView) fields.getChildAt(i)).setText(acceptorCode.substring(i, i + 1));
        }
        // Validate is pressed whatever was typed, so an incomplete or unknown code still reaches
        // the screen's own checks.
        operation.findViewById(R.id.otp_validate_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);
    }

    /** A tap on a key of the app's own keypad (its keys answer touches, not clicks). */
    private static void tap(View key) {
        // Down and up share one timestamp and the point (1, 1), with no meta state. The keys
        // answer touches rather than clicks, so performClick would not press them.
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void listShowsEachCodeAndSharesIt() throws Exception {
        CodeActivity codes = codes().get();

        // describe() flattens the screen into bracketed texts. One row of the list reads as
        // consecutive brackets: code, amount, acceptor code, acceptor name, expiry and Share.
        String screen = PhoneLauncher.describe(codes);
        assertTrue(screen, screen.contains("[48213377] [4,50 €] [" + CAFE + "] [Café du Port] [2026-12-03 09:12] [Share]"));

        PhoneLauncher.find(codes.getWindow().getDecorView(), "Share").performClick();
        // Share starts an Intent whose EXTRA_INTENT holds the actual share Intent. Its EXTRA_TEXT
        // is a sentence built from the same row.
        Intent share = PhoneLauncher.waitForNextScreen(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Transaction code 48213377 of 4,50 € at Café du Port (acceptor code " + CAFE
                + "), valid until 2026-12-03 09:12", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newCodeShowsOnItsTicketThenInTheList() throws Exception {
        ActivityController<CodeActivity> codes = codes();
        // This is account 1001's balance before the operation, so the test can check that exactly
        // 1250 cents are taken off.
        long before = backend.balance("1001");

        Activity operation = newCode(codes.get(), "1250", CAFE);
        String screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("Generate a transaction code of 12,50 € for Café du Port?"));
        operation.findViewById(R.id.confirm_button_yes).performClick();
        PhoneLauncher.waitForNextScreen(500);
        PhoneLauncher.typePin(operation, backend, "1234");

        String ticket = PhoneLauncher.describe(operation);
        // The new code is not known in advance, so it is read back from the backend: the last
        // entry of the first user's transactionCodes is taken as the one just issued.
        JSONArray issued = backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("transactionCodes");
        String code = issued.getJSONObject(issued.length() - 1).getString("transactioncode");
        assertTrue(ticket, ticket.contains("Transaction code: " + code + " Acceptor code: " + CAFE + " Amount: 12,50 €"));
        assertEquals(before - 1250, backend.balance("1001"));

        // Closing the ticket must finish the operation. Pausing and resuming the list is what lets
        // the test find the new row in it.
        operation.findViewById(R.id.ticketCloseButton).performClick();
        assertTrue(operation.isFinishing());
        codes.pause().resume();
        PhoneLauncher.waitForNextScreen(1000);
        String list = PhoneLauncher.describe(codes.get());
        assertTrue(list, list.contains("[" + code + "] [12,50 €] [" + CAFE + "] [Café du Port]"));
    }

    @Test
    public void shortOrUnknownAcceptorCodeAndWrongPinAreRefused() throws Exception {
        CodeActivity codes = codes().get();
        long before = backend.balance("1001");

        // Five digits are typed into a six-digit code, and the screen answers with the Incomplete
        // dialog. The dialog is dismissed before the test goes on.
        Activity operation = newCode(codes, "1250", "31045");
        String screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("dialog: [Incomplete"));
        ShadowDialog.getLatestDialog().dismiss();
        // Search an acceptor must start SearchActivity with the flag to pick an acceptor code.
        // Only the started Intent is checked; the operation screen stays the one under test.
        PhoneLauncher.find(operation.getWindow().getDecorView(), "Search an acceptor").performClick();
        Intent search = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("vallaro.extra.search.acceptor.SEARCHFORCODE", false));
        // 999999 fills every field yet matches no acceptor, so the refusal message appears in the
        // body fragment.
        typeAcceptorCode(operation, "999999");
        screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("[Unknown acceptor code.]"));
        // the phone leaves the screen and comes back to it: the same refusal stays, the request is not sent again
        FragmentManager fragments = ((FragmentActivity) operation).getSupportFragmentManager();
        // The refusal fragment is kept so that assertSame can show the same instance is still in
        // bodyView after the pause and resume.
        Fragment refusal = fragments.findFragmentById(R.id.bodyView);
        operationScreen.pause().resume();
        PhoneLauncher.waitForNextScreen(500);
        screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("[Unknown acceptor code.]"));
        assertSame(refusal, fragments.findFragmentById(R.id.bodyView));

        // A fresh operation replaces operationScreen. After the wrong PIN 9999 and the
        // acknowledgement, the PIN fragment tagged transactionCodePasscode must be visible again.
        operation = newCode(codes, "1250", CAFE);
        operation.findViewById(R.id.confirm_button_yes).performClick();
        PhoneLauncher.waitForNextScreen(500);
        PhoneLauncher.typePin(operation, backend, "9999");
        screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("[Wrong PIN code. Please try again.]"));
        operation.findViewById(R.id.message_ack_button).performClick();
        PhoneLauncher.waitForNextScreen(500);
        assertTrue(((FragmentActivity) operation).getSupportFragmentManager()
                .findFragmentByTag("transactionCodePasscode").isVisible());

        // Neither refused attempt moved money or issued a code: the balance is unchanged and the
        // user still has one stored code.
        assertEquals(before, backend.balance("1001"));
        assertEquals(1, backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("transactionCodes").length());
    }

    /**
     * "Use this acceptor" in the search's details: the amount, then the PIN (the acceptor code is
     * known); back from the PIN goes to the acceptor code, then the PIN again, then the ticket.
     */
    @Test
    public void legacyChainFromAnAcceptorOfTheSearch() throws Exception {
        // The test reaches Home without opening the codes list, then opens CodeAmount directly.
        // Its extras skip the acceptor code step and give CAFE as the acceptor code.
        backend = PhoneLauncher.boot(ALICE);
        PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        long before = backend.balance("1001");
        Intent useAcceptor = new Intent(RuntimeEnvironment.getApplication(), CodeAmount.class);
        useAcceptor.putExtra("vallaro.extra.code.SKIP_ACCEPTOR_SHORT_CODE", true);
        useAcceptor.putExtra("vallaro.extra.code.ACCEPTOR_SHORT_CODE", CAFE);
        Activity amount = PhoneLauncher.open(useAcceptor);

        PhoneLauncher.find(amount.getWindow().getDecorView(), EditText.class).setText("1250");
        PhoneLauncher.find(amount.getWindow().getDecorView(), "Next").performClick();
        // Next leads straight to the PIN screen because the acceptor code was given. Going back
        // from it opens the acceptor code screen, whose fields are the siblings of its first
        // EditText.
        Activity passcode = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        assertTrue(passcode instanceof CodePasscode);
        passcode.onBackPressed();
        Activity code = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        ViewGroup fields = (ViewGroup) PhoneLauncher.find(code.getWindow().getDecorView(), EditText.class).getParent();
        for (int i = 0; i < CAFE.length(); i++) {
            ((TextView) fields.getChildAt(i)).setText(CAFE.substring(i, i + 1));
        }
        PhoneLauncher.find(code.getWindow().getDecorView(), "Validate").performClick();
        passcode = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        // Keypad keys are found by their labels and pressed by touch. 9999 is refused in a dialog,
        // and its positive button closes the dialog and leaves the PIN screen in place.
        for (char digit : "9999".toCharArray()) {
            tap(PhoneLauncher.find(passcode.getWindow().getDecorView(), String.valueOf(digit)));
        }
        PhoneLauncher.waitForNextScreen(3000);
        String refused = PhoneLauncher.describe(passcode);
        assertTrue(refused, refused.contains("dialog: [Wrong PIN code. Please try again.]"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The X key is tapped before 1234. The right PIN then leads to CodeTicket, which shows the
        // acceptor's name, and 1250 cents are taken off account 1001.
        for (char digit : "X1234".toCharArray()) {
            tap(PhoneLauncher.find(passcode.getWindow().getDecorView(), String.valueOf(digit)));
        }
        Activity ticket = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(3000));

        String screen = PhoneLauncher.describe(ticket);
        assertTrue(screen, ticket instanceof CodeTicket);
        assertTrue(screen, screen.contains("Acceptor code: " + CAFE + " Amount: 12,50 € Acceptor: Café du Port"));
        assertEquals(before - 1250, backend.balance("1001"));
    }
}
