/*
 * Runs the SEND flows from Home against a Backend booted for one user, then checks the screens and
 * the server's balances and request bodies. transferMenu reaches TransferActivity through Home's
 * button and builds it with its own controller, so tests can pause, stop and restart it around an
 * operation screen; startFromMenu taps a localized row and opens the screen it starts. transfer
 * drives the amount, recipient, optional fee confirmation and PIN steps. Every wait goes through
 * until, which polls the screen text for up to 10 s while letting the app run in 100 ms slices and
 * asserting that no new screen starts meanwhile.
 */
package fr.vallaro.mwallet.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.input.StepFragmentFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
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
 * Transfers as the user runs them from Home's SEND button: account to account, account to cash
 * (new, list, cancel) and cash to account, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Alice's and Bob's numbers are the users the backend boots as; Bob's is also typed by hand as
     * the recipient for the older server.
     */
    private static final String ALICE = "+33612345678";
    private static final String BOB = "+33698765432";

    private Backend backend;

    /** Each test is a new start of the app's process: the operation steps' shared keypad and summary are gone. */
    @Before
    public void newProcess() {
        // The keypad and summary live in static state; without this reset a test would start with
        // what the previous test left behind.
        StepFragmentFactory.reset();
        // RecipientManager's flags are also kept across tests, so they are cleared as well.
        RecipientManager.getInstance().resetFlags();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void accountToAccountMovesMoneyToTheSecondUser() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Activity op = startFromMenu(transferMenu().get(), "AtoA");

        // The typed 12,50 is moved as 1250: Alice's 125050 becomes 123800, which Home then shows
        // as 1 238,00 €.
        String ticket = transfer(op, "12,50", "Bob", "1234", "Transfer of 12,50 €");

        assertTrue(ticket, ticket.contains("to +33698765432"));
        assertEquals(125050 - 1250, backend.balance("1001"));
        assertEquals(4200 + 1250, backend.balance("2001"));
        op.findViewById(R.id.ticketCloseButton).performClick();
        assertTrue(op.isFinishing());
        // The ticket's close button finishes the operation; a fresh launch then follows to Home to
        // read the new balance.
        String home = PhoneLauncher.describe(PhoneLauncher.follow(PhoneLauncher.launch(), Home.class));
        assertTrue(home, home.contains("1 238,00 €"));
    }

    @Test
    public void emptyAmountAndWrongPinAreRefused() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Activity op = startFromMenu(transferMenu().get(), "AtoA");

        // With a null pin, transfer stops after the recipient and waits for the refusal; the
        // screen must never reach a PIN prompt.
        String refused = transfer(op, "", "Bob", null, "The amount is not valid.");
        assertFalse(refused, refused.contains("PIN"));

        // The refused operation is left behind, and a new one is started from the same menu.
        op = startFromMenu(transferMenu().get(), "AtoA");
        String wrong = transfer(op, "12,50", "Bob", "9999", "Wrong PIN code. Please try again.");
        assertFalse(wrong, wrong.contains("Transfer of"));
        assertEquals(125050, backend.balance("1001"));
        assertEquals(4200, backend.balance("2001"));
    }

    @Test
    public void accountToCashReservesTheAmountUntilItsCancel() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        ActivityController<TransferActivity> menu = transferMenu();
        tapRow(menu.get(), LocaleManager.getInstance().localize("AtoC"));
        // The account-to-cash list loads from the server; waiting for a code already in the server
        // data (40417) shows it has loaded.
        until(menu.get(), "40417");

        menu.get().findViewById(R.id.fab_item_add).performClick();
        Activity op = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        // The menu is paused and stopped while the operation covers it, as the system would;
        // restarting it later makes it show the new code.
        menu.pause().stop();
        String ticket = transfer(op, "30,00", "Bob", "1234", "Withdrawal code: ");
        // Keeps the five digits after "Withdrawal code: ", with (?s) letting .* cross line breaks;
        // without a match the whole ticket text would be kept and tapRow would not find it.
        String code = ticket.replaceAll("(?s).*Withdrawal code: (\\d{5}).*", "$1");
        // The reservation takes 3000 plus 30 from the balance at once; the cancel below gives both
        // back to 125050.
        assertEquals(125050 - 3000 - 30, backend.balance("1001"));
        op.findViewById(R.id.ticketCloseButton).performClick();

        menu.restart().resume();
        tapRow(menu.get(), code);
        until(menu.get(), menu.get().getString(R.string.button_share));
        // Rows share the ids of their buttons, so shown picks the one that is currently visible.
        shown(menu.get().getWindow().getDecorView(), R.id.atoc_share_button).performClick();
        Intent share = PhoneLauncher.waitForNextScreen(1000);
        // Sharing goes through a chooser whose wrapped intent carries the code as text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String shared = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(code));
        shown(menu.get().getWindow().getDecorView(), R.id.atoc_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the code must disappear while 40417 still shows, so the
        // list was reloaded and not emptied.
        until(menu.get(), code, false);
        until(menu.get(), "40417");
        assertEquals(125050, backend.balance("1001"));
    }

    @Test
    public void cashToAccountCreditsTheCodesAmount() throws Exception {
        backend = PhoneLauncher.boot(BOB);
        tapRow(transferMenu().get(), LocaleManager.getInstance().localize("CtoA"));
        ActivityController<? extends Activity> shown = PhoneLauncher.control(PhoneLauncher.waitForNextScreen(1000));
        // the list is left for another screen and shown again: it fetches its entries again
        shown.pause().stop().restart().resume();
        Activity list = shown.get();
        // The row is chosen by its amount, 20,00 €, which the ticket later reports as received.
        tapRow(list, "20,00 €");
        Activity code = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));

        // Three digits for a five-digit code leave the form incomplete.
        enterCode(code, "404");
        assertTrue(PhoneLauncher.describe(code), PhoneLauncher.describe(code)
                .contains(LocaleManager.getInstance().localize("dialog_incomplete_input_message")));
        ShadowDialog.getLatestDialog().dismiss();
        // A full code the server does not know is refused, and Bob's balance stays unchanged.
        enterCode(code, "40418");
        until(code, "Unknown transfer or wrong code.");
        assertEquals(4200, backend.balance("2001"));
        ShadowDialog.getLatestDialog().dismiss();
        enterCode(code, "40417");
        Activity ticket = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(5000));

        until(ticket, "Received 20,00 €");
        // The right code credits 2000 to Bob's account: 4200 becomes 6200.
        assertEquals(4200 + 2000, backend.balance("2001"));

        // the code is used: the list comes back empty, and stops loading
        tapRow(transferMenu().get(), LocaleManager.getInstance().localize("CtoA"));
        Activity empty = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        ProgressBar progress = PhoneLauncher.find(empty.getWindow().getDecorView(), ProgressBar.class);
        // Up to 50 slices of 100 ms (5 s) while the progress bar shows, and no screen may start
        // meanwhile; the empty list must then hide it.
        for (int i = 0; i < 50 && progress.isShown(); i++) {
            assertEquals(null, PhoneLauncher.waitForNextScreen(100));
        }
        assertFalse(progress.isShown());
    }

    @Test
    public void olderServerGetsTheLegacyAccountToAccountRequest() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        backend.state().put("serverVersion", "5.0");
        // A 5.0 server with trfrecipients off: the fee step is skipped by transfer's version
        // check, and BOB, starting with +, is typed in the phone field.
        backend.state().getJSONArray("users").getJSONObject(0).getJSONObject("features").put("trfrecipients", false);
        Activity op = startFromMenu(transferMenu().get(), "AtoA");

        transfer(op, "12,50", BOB, "1234", "Transfer of 12,50 €");

        // The older endpoint receives the PIN in its JSON body, and the newer preauth endpoint is
        // never called.
        assertTrue(backend.lastBody("/spad/spadclienttransfer.php"),
                backend.lastBody("/spad/spadclienttransfer.php").contains("\"pincode\":\"1234\""));
        assertEquals(null, backend.lastBody("/spad/AccountToAccount/preauth.json"));
        assertEquals(4200 + 1250, backend.balance("2001"));
    }

    /**
     * Home, then its SEND button: the transfer menu. The test keeps the menu's controller (the
     * launcher's open gives none) to stop and restart it around the operation screen, as the
     * system does.
     */
    private ActivityController<TransferActivity> transferMenu() throws Exception {
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        ((View) PhoneLauncher.find(home.getWindow().getDecorView(), "SEND").getParent()).performClick();
        Intent menu = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(TransferActivity.class.getName(), menu.getComponent().getClassName());
        // setup creates, starts and resumes the menu, and the controller is returned so tests can
        // drive its lifecycle.
        return Robolectric.buildActivity(TransferActivity.class, menu).setup();
    }

    private Activity startFromMenu(Activity menu, String row) throws Exception {
        tapRow(menu, LocaleManager.getInstance().localize(row));
        return PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
    }

    /**
     * The steps of a transfer: amount, recipient from the list (or a number in the phone field),
     * confirmation of the fees (servers
     * from 5.1), PIN on the server's keypad (or the phone's when it sent none); null PIN: stops
     * after the recipient.
     *
     * @return the screen once it shows the expected text
     */
    private String transfer(Activity op, String amount, String recipient, String pin, String expected) throws Exception {
        until(op, LocaleManager.getInstance().localize("button_validate"));
        findEdit(op.findViewById(R.id.amount_input)).setText(amount);
        op.findViewById(R.id.amount_validate_button).performClick();
        // A recipient starting with + goes in the mobile field; only the first 20 characters of
        // the localized header are awaited, so the rest of that message need not match the screen.
        if (recipient.startsWith("+")) {
            until(op, LocaleManager.getInstance().localize("recipient_mobile_head_message_with_amount").substring(0, 20));
            ((EditText) op.findViewById(R.id.mobile_recipient_phone_input)).setText(recipient);
            op.findViewById(R.id.mobile_recipient_validate_button).performClick();
        } else {
            // Any other recipient is a name picked from the list.
            tapRow(op, recipient);
        }
        if (pin != null) {
            // The server version compares as a number, 51 for 5.1: older servers skip the fee
            // confirmation.
            if (AppUtils.getServerVersion() >= 51) {
                until(op, "Fees");
                op.findViewById(R.id.confirm_button_yes).performClick();
            }
            until(op, "Enter your PIN code");
            // The PIN goes on the keypad the server sent, or on the phone's own when it sent none.
            PhoneLauncher.typePin(op, backend, pin);
        }
        return until(op, expected);
    }

    private static void enterCode(Activity screen, String code) {
        List<EditText> digits = new ArrayList<>();
        edits(screen.getWindow().getDecorView(), digits);
        // Fills the shown EditTexts in tree order, one digit each: "404" leaves the last two
        // fields empty, and a code longer than the fields would fail on get.
        for (int i = 0; i < code.length(); i++) {
            digits.get(i).setText(code.substring(i, i + 1));
        }
        PhoneLauncher.find(screen.getWindow().getDecorView(), LocaleManager.getInstance().localize("button_validate")).performClick();
    }

    /** Lets the app run until the screen shows the text, as the user waits for it. */
    private static String until(Activity screen, String text) throws Exception {
        return until(screen, text, true);
    }

    /** Lets the app run until the screen shows the text, or no longer shows it. */
    private static String until(Activity screen, String text, boolean shows) throws Exception {
        // The deadline is 10 s of wall-clock time; the final assertion carries the screen text as
        // its message, so a timeout shows what was on screen.
        long end = System.currentTimeMillis() + 10000;
        String shown = PhoneLauncher.describe(screen);
        while (shown.contains(text) != shows && System.currentTimeMillis() < end) {
            assertEquals(null, PhoneLauncher.waitForNextScreen(100));
            shown = PhoneLauncher.describe(screen);
        }
        assertEquals(shown, shows, shown.contains(text));
        return shown;
    }

    private static void tapRow(Activity screen, String text) throws Exception {
        until(screen, text);
        // The text is found inside the row, and walking up to the first ancestor with a click
        // listener reaches the row that handles the tap.
        View row = PhoneLauncher.find(screen.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The one shown view of that id (a list row's button). */
    private static View shown(View view, int id) {
        // Depth-first, parents first: the first shown view with the id is returned, or null.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void edits(View view, List<EditText> into) {
        // Collects shown EditTexts in depth-first order, parents before children, which is the
        // order enterCode fills them in.
        if (view instanceof EditText && view.isShown()) {
            into.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static EditText findEdit(View view) {
        List<EditText> edits = new ArrayList<>();
        edits(view, edits);
        // The first shown EditText under the view; with none, get(0) throws
        // IndexOutOfBoundsException.
        return edits.get(0);
    }
}
