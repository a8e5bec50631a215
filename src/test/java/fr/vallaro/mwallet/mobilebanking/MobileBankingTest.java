/*
 * Checks mobile banking from Home's BANK button on a phone booted with a user's number. menu()
 * opens the banking screen, picks the current account on the account picker that screen starts,
 * and hands the picker's result back by hand. operation() opens a menu row, and transfer() types
 * 1250, confirms and enters the PIN. Tests compare the ticket text with backend balances read
 * before and after, or check that nothing was sent.
 */
package fr.vallaro.mwallet.mobilebanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.config.WalletManager;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.histo.HistoTransactionsByAccounts;
import fr.vallaro.ui.inputs.views.AmountInputView;
import fr.vallaro.ui.widget.CurrencySwitcher;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Mobile banking: wallet to bank, bank to wallet and the bank history, from Home's BANK button.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileBankingTest {

    /**
     * The number the backend is booted with.
     */
    private static final String ALICE = "+33612345678";

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home's BANK button, the bank account picked on the accounts screen: the mobile banking menu. */
    private Activity menu() throws Exception {
        backend = PhoneLauncher.boot(ALICE);
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        ((View) PhoneLauncher.find(home.getWindow().getDecorView(), "BANK").getParent()).performClick();
        MobileBankingActivity banking = (MobileBankingActivity) PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        // The banking screen starts the account picker straight away, and its intent is kept so
        // the result can be returned with it.
        Intent pick = PhoneLauncher.waitForNextScreen(1000);
        Activity picker = PhoneLauncher.open(pick);
        View card = PhoneLauncher.find(picker.getWindow().getDecorView(), "Current account");
        // Climbs from the label up to the CardView that holds it, and clicks that card.
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The picker's result code and intent are handed to the banking screen together with the
        // intent the picker was started with.
        Shadows.shadowOf(banking).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        PhoneLauncher.waitForNextScreen(500);
        return banking;
    }

    /** A row of the menu: the operation screen it opens. */
    private static Activity operation(Activity banking, String row) throws Exception {
        ((View) PhoneLauncher.find(banking.getWindow().getDecorView(), row).getParent()).performClick();
        Activity operation = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        // The wait lets the operation screen finish loading.
        PhoneLauncher.waitForNextScreen(500);
        return operation;
    }

    /** The amount typed in and validated: the screen it leads to. */
    private static String validate(Activity operation, String amount) throws Exception {
        // The EditText inside the amount view is found by its type.
        PhoneLauncher.find(operation.findViewById(R.id.amount_input), EditText.class).setText(amount);
        operation.findViewById(R.id.amount_validate_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);
        return PhoneLauncher.describe(operation);
    }

    /** 12,50 €, its confirmation, the PIN: the ticket. */
    private String transfer(Activity banking, String row) throws Exception {
        Activity operation = operation(banking, row);
        // Typing 1250 shows 12,50 €, and the backend balances move by 1250.
        String confirm = validate(operation, "1250");
        assertTrue(confirm, confirm.contains("[" + row + "  Amount 12,50 € Fees 0,00 €  "));
        operation.findViewById(R.id.confirm_button_yes).performClick();
        PhoneLauncher.waitForNextScreen(500);
        PhoneLauncher.typePin(operation, backend, "1234");
        return PhoneLauncher.describe(operation);
    }

    @Test
    public void walletToBankMovesBothBalances() throws Exception {
        Activity banking = menu();
        String screen = PhoneLauncher.describe(banking);
        assertTrue(screen, screen.contains("[Wallet to bank] [Bank to wallet] [Bank balance and history]"));
        // Balances of the wallet account "1001" and the bank account "1501" before the transfer.
        long wallet = backend.balance("1001");
        long bank = backend.balance("1501");

        String ticket = transfer(banking, "Wallet to bank");

        assertTrue(ticket, ticket.contains("[Transfer of 12,50 € from Main wallet to Current account"));
        assertEquals(wallet - 1250, backend.balance("1001"));
        assertEquals(bank + 1250, backend.balance("1501"));
    }

    @Test
    public void bankToWalletMovesBothBalances() throws Exception {
        Activity banking = menu();
        long wallet = backend.balance("1001");
        long bank = backend.balance("1501");

        String ticket = transfer(banking, "Bank to wallet");

        assertTrue(ticket, ticket.contains("[Transfer of 12,50 € from Current account to Main wallet"));
        assertEquals(wallet + 1250, backend.balance("1001"));
        assertEquals(bank - 1250, backend.balance("1501"));
    }

    @Test
    public void amountInAnotherCurrencyIsRefused() throws Exception {
        Activity operation = operation(menu(), "Wallet to bank");
        AmountInputView amount = operation.findViewById(R.id.amount_input);
        CurrencySwitcher currency = PhoneLauncher.find(amount, CurrencySwitcher.class);
        // the account's currency alone is offered
        currency.performClick();
        // After the click the currency is still 978, since the switcher offers no other.
        assertEquals("978", amount.getAmountValueCurrency().getCodeText());

        // an amount in dollars, were the field given it, is not sent
        amount.setCurrencies(WalletManager.getInstance().getCurrencies(), "840");
        // The field is given every wallet currency with 840 selected, and then 1250 is validated.
        String screen = validate(operation, "1250");

        // The screen stays on the amount entry showing 12.50 in dollars, and no preauth request
        // was sent.
        assertTrue(screen, screen.contains("[Enter the amount] [12.50] [$] [Validate]"));
        assertNull(backend.lastBody("/spad/WalletToBank/preauth.json"));
    }

    @Test
    public void historyShowsTheBankAccounts() throws Exception {
        Activity banking = menu();
        ((View) PhoneLauncher.find(banking.getWindow().getDecorView(), "Bank balance and history").getParent()).performClick();
        // The row opens an operation screen that starts the history and finishes itself, and both
        // are opened in turn.
        Activity operation = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        Activity history = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        PhoneLauncher.waitForNextScreen(1000);

        String screen = PhoneLauncher.describe(history);
        assertTrue(screen, history instanceof HistoTransactionsByAccounts && operation.isFinishing());
        assertTrue(screen, screen.contains("[Current account] [FR76 3000 6000 0112 3456 7890 189] [Friday, December 4] [- 45,00 €] [Grocery]"));
    }
}
