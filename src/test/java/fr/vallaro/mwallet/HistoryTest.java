/*
 * Robolectric tests that start the app from the launcher with PhoneLauncher, open the history tab
 * and walk through accounts, transactions, statements and the account picker, reading each screen
 * through PhoneLauncher.describe. Each test boots its own back end, and tearDown stops it.
 * historyTab points external storage at a shared temporary directory before booting, so the
 * statement PDFs land where the test can read them. card and withText find views by their visible
 * text, and onCard taps a card button and opens the screen that button starts.
 */
package fr.vallaro.mwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.config.TagConfig;

import fr.vallaro.mwallet.accounts.info.AccountsInfoActivity;
import fr.vallaro.mwallet.accounts.statements.AccountStatementsActivity;
import fr.vallaro.mwallet.histo.HistoTransactionDetails;
import fr.vallaro.mwallet.histo.HistoTransactionsByAccounts;
import fr.vallaro.mwallet.mobilebanking.MobileBankingActivity;
import fr.vallaro.mwallet.settings.Setting;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The history tab, the accounts, an account's transactions and statements, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The phone number that every test boots with; the screen texts asserted below come from the
     * back end's data for it.
     */
    private static final String ALICE = "+33612345678";

    private Backend backend;
    /** The phone's shared storage (FileProvider keeps its roots for the whole process). */
    private static File sdcard;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home of Alice's phone, then the history tab: the screen it leads to. */
    private Activity historyTab() throws Exception {
        // the phone's shared storage holds its Download folder, as a device's does
        if (sdcard == null) {
            // The directory is created only on the first call; later tests reuse it, so the roots
            // that FileProvider resolved earlier still point to an existing folder.
            sdcard = Files.createTempDirectory("sdcard").toFile();
        }
        // The storage root and the public directory both point at the same folder, so a
        // Download/statements path resolves under sdcard.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        backend = PhoneLauncher.boot(ALICE);
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        home.findViewById(R.id.bottom_navigation_menu_history).performClick();
        // The first intent opens the history screen. If a second intent comes within three
        // seconds, that screen has forwarded to another one, which is opened and returned instead.
        Activity histo = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(2000));
        Intent next = PhoneLauncher.waitForNextScreen(3000);
        return next == null ? histo : PhoneLauncher.open(next);
    }

    /** Taps a button of an account's card on the accounts screen and returns the screen it opens. */
    private static Activity onCard(Activity accounts, String label, int button) throws Exception {
        card(accounts, label).findViewById(button).performClick();
        // The tap's intent is opened first. The extra one-second wait only gives the new screen
        // time before it is used, and any intent that wait returns is ignored.
        Activity screen = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(2000));
        PhoneLauncher.waitForNextScreen(1000);
        return screen;
    }

    /** The card of an account on the accounts screen. */
    private static View card(Activity accounts, String label) {
        // Climbs parent views from the matching text until it reaches a CardView; if the label is
        // not found, withText returns null and the climb throws.
        View card = withText(accounts.getWindow().getDecorView(), label);
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static View withText(View view, String text) {
        // A depth-first search in child order that matches on a substring. Only views that are
        // shown count, so hidden copies of a label are skipped.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The loop condition stops at any view that is not a ViewGroup, so leaves end the
        // recursion with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void historyListsTheAccountsAndOpensATransaction() throws Exception {
        Activity accounts = historyTab();
        String screen = PhoneLauncher.describe(accounts);
        // Each assertion passes the described screen as its message, so a failure prints what the
        // screen showed.
        assertTrue(screen, accounts instanceof AccountsInfoActivity);
        assertTrue(screen, screen.contains("[Main wallet] [Holder] [Alice Martin] [Balance] [+ 1250,50 €] [IBAN] [FR7630006000011234567890189]"));
        assertTrue(screen, screen.contains("[CFA wallet] [Holder] [Alice Martin] [Balance] [+ 500000 FCFA]"));
        // the settings tab opens the settings again once the user is back from them
        for (int i = 0; i < 2; i++) {
            // Each pass takes the launched intent with waitForNextScreen, so the second pass
            // checks a new launch, not the first one again.
            accounts.findViewById(R.id.bottom_navigation_menu_settings).performClick();
            assertEquals(Setting.class.getName(), PhoneLauncher.waitForNextScreen(1000).getComponent().getClassName());
        }

        // The card's history button opens the transactions of that one account.
        Activity history = onCard(accounts, "Main wallet", R.id.goto_histo_button);
        screen = PhoneLauncher.describe(history);
        assertTrue(screen, history instanceof HistoTransactionsByAccounts);
        assertTrue(screen, screen.contains("[Main wallet] [FR-1001] [Wednesday, December 2] [- 1249,50 €] [Rent] [T2]"));

        ((View) withText(history.getWindow().getDecorView(), "Rent").getParent()).performClick();
        // The row clicked above is the parent of its title's text view; the intent it starts opens
        // the details screen.
        Activity details = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(2000));
        screen = PhoneLauncher.describe(details);
        assertTrue(screen, details instanceof HistoTransactionDetails);
        assertTrue(screen, screen.contains("[Payment] [Wednesday, December 2, 2026 12:30"));
        assertTrue(screen, screen.contains("[T2] [Rent December] [Mobile]"));
        assertTrue(screen, screen.contains("[Total] [- 1249,50 €] [Balance after] [+ 1250,50 €]"));

        // The title bar's help icon is expected to start a chooser. The shared intent sits inside
        // it as EXTRA_INTENT, and its text pairs the transaction time with its label.
        details.findViewById(R.id.titleBarHelpIcon).performClick();
        Intent share = PhoneLauncher.waitForNextScreen(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("2026-12-02 12:30: Rent December", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void historyWaitsForTheFingerprintUnderConfidentiality() throws Exception {
        // Confidentiality is granted after boot but before launch, so the history tab opens a
        // screen that waits for the fingerprint.
        backend = PhoneLauncher.boot(ALICE);
        ShadowFingerprintManager sensor = PhoneLauncher.fingerprintSensor();
        TagConfig.getInstance().grantConfidentiality(RuntimeEnvironment.getApplication());
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        home.findViewById(R.id.bottom_navigation_menu_history).performClick();
        PhoneLauncher.open(PhoneLauncher.waitForNextScreen(2000));
        // No further screen within three seconds shows that the accounts screen is held back until
        // authentication succeeds.
        assertNull(PhoneLauncher.waitForNextScreen(3000));

        // Once the sensor reports success, the accounts screen follows.
        sensor.authenticationSucceeds();
        Intent next = PhoneLauncher.waitForNextScreen(3000);
        assertEquals(AccountsInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void statementDownloadsAndOpensAsPdf() throws Exception {
        Activity accounts = historyTab();
        Activity statements = onCard(accounts, "Main wallet", R.id.get_account_statements);
        String screen = PhoneLauncher.describe(statements);
        assertTrue(screen, screen.contains("[From November 1, 2026 to November 30, 2026] [Issued on December 1, 2026]"));

        ((View) withText(statements.getWindow().getDecorView(), "November 30").getParent()).performClick();
        // Tapping a statement writes its PDF to shared storage and offers it to a viewer through
        // the app's FileProvider authority.
        Intent view = PhoneLauncher.waitForNextScreen(3000);

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("vallaro.mwallet.app.pepele.provider", view.getData().getAuthority());
        File file = new File(sdcard, "Download/statements/S1001-11.pdf");
        String pdf = new String(Files.readAllBytes(file.toPath()), "windows-1252");
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(2026-11-28  Salary  2 500,00 \u20ac) Tj")
                && !pdf.contains("Rent"));
        // The content path uses the provider's public_statements root, while the file itself sits
        // under Download/statements.
        assertEquals("/public_statements/S1001-11.pdf", view.getData().getPath());

        // the bank account's card: its own statements, from the same code
        statements = onCard(accounts, "Current account", R.id.get_account_statements);
        // The bank account goes through the same flow, and its PDF must carry that account's own
        // header and transactions.
        screen = PhoneLauncher.describe(statements);
        assertTrue(screen, screen.contains("[From December 1, 2026 to December 31, 2026] [Issued on January 1, 2027]"));
        ((View) withText(statements.getWindow().getDecorView(), "December 31").getParent()).performClick();
        view = PhoneLauncher.waitForNextScreen(3000);
        assertEquals("/public_statements/S1501-12.pdf", view.getData().getPath());
        pdf = new String(Files.readAllBytes(new File(sdcard, "Download/statements/S1501-12.pdf").toPath()), "windows-1252");
        assertTrue(pdf, pdf.contains("Current account FR76 3000") && pdf.contains("(2026-12-04  Grocery  -45,00 \u20ac) Tj"));
    }

    @Test
    public void statementsWithoutStatementsOrViewerSayItInstead() throws Exception {
        Activity accounts = historyTab();
        Activity none = onCard(accounts, "Dollar savings", R.id.get_account_statements);
        // An account with no statements shows a message in place of the list.
        assertTrue(PhoneLauncher.describe(none), PhoneLauncher.describe(none).contains("[No statements for this account.]"));

        // a phone without a PDF viewer
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) above makes starting an activity that nothing can handle fail, so
        // opening the PDF is expected to end on a dialog instead of a viewer.
        Activity statements = onCard(accounts, "Main wallet", R.id.get_account_statements);
        ((View) withText(statements.getWindow().getDecorView(), "November 30").getParent()).performClick();
        // The result of this wait is ignored; only the dialog on the statements screen is checked.
        PhoneLauncher.waitForNextScreen(3000);
        String screen = PhoneLauncher.describe(statements);
        assertTrue(screen, screen.contains("dialog: [No application can open PDF files.]"));
    }

    @Test
    public void olderServerShowsTheTextHistory() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        // With an older server version, the history tab stays on the text list screen Histo, which
        // the null check below confirms.
        backend.state().put("serverVersion", "4.3");
        // a title holding a field's name ("update" holds "date") stays the title
        backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("accounts").getJSONObject(0)
                .getJSONArray("transactions").getJSONObject(1).put("title", "Rent update");
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        home.findViewById(R.id.bottom_navigation_menu_history).performClick();
        Histo histo = (Histo) PhoneLauncher.open(PhoneLauncher.waitForNextScreen(2000));
        assertNull(PhoneLauncher.waitForNextScreen(3000));

        String screen = PhoneLauncher.describe(histo);
        // Entries are listed newest first: the amounts, then the type and title, then the time and
        // reference.
        assertTrue(screen, screen.contains("[500 000 FCFA 0 FCFA] [Cash-in Agent cash-in] [2026-12-05 08:00 - T3]"
                + " [-1 249,50 € 0,00 €] [Payment Rent update] [2026-12-02 12:30 - T2]"));
        ((View) withText(histo.getWindow().getDecorView(), "Payment Rent update").getParent()).performClick();
        // Tapping a line shares it through ACTION_SEND wrapped in a chooser, and the shared text
        // carries the transaction's time.
        Intent share = PhoneLauncher.waitForNextScreen(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("2026-12-02 12:30"));
    }

    @Test
    public void pickerModeReturnsTheChosenAccount() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        ((View) withText(home.getWindow().getDecorView(), "BANK").getParent()).performClick();
        // The BANK tile opens mobile banking, which starts the accounts screen as a picker at
        // once.
        MobileBankingActivity banking = (MobileBankingActivity) PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        Intent pick = PhoneLauncher.waitForNextScreen(1000);
        AccountsInfoActivity picker = (AccountsInfoActivity) PhoneLauncher.open(pick);
        String screen = PhoneLauncher.describe(picker);
        assertTrue(screen, screen.contains("[Current account] [Balance] [+ 8700,00 €] [Bank account] [30006000011234567890189]"));

        // In picker mode, tapping a whole card finishes with that account's id instead of opening
        // another screen.
        card(picker, "Current account").performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("1501", result.getStringExtra("vallaro.extra.histo.SELECTED_ACCOUNT_ID"));
        // The picker's result is handed back to the banking screen by hand, and the banking screen
        // must keep running afterwards.
        Shadows.shadowOf(banking).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(!banking.isFinishing());
    }
}
