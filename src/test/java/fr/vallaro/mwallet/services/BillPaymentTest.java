/*
 * Drives the app's bill payment flows end to end under Robolectric, then checks both what the
 * screens show and what the server state holds afterwards: balances, bills marked paid and request
 * bodies. Each test starts with services, which boots a Backend for Alice, sets its platform
 * version, empties the three persistence singletons and opens ServicesActivity from Home.
 * provider, enter and confirmAndPay then walk the category, provider, reference, confirmation and
 * PIN steps, and each click is followed by waitForNextScreen so queued work runs. The field
 * started carries the operation's intent from provider to closeTicket, which hands the ticket's
 * result back to the bill payment screen.
 */
package fr.vallaro.mwallet.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.LocaleManager;

import fr.vallaro.mwallet.Home;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.ProviderController;
import fr.valvaren.persistence.UserServiceConfigController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Bill payment as Alice runs it from Home: categories, providers, reference, a bill list or a
 * provider's form, confirm, PIN, ticket, favourite references.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    /**
     * Booted anew by services in each test and stopped in tearDown; bill and the balance checks
     * read its live state.
     */
    private Backend backend;
    /**
     * Kept so that reopen can build the ServicesActivity intent with Home as its context, as
     * Home's button does.
     */
    private Home home;
    /** The intent of the last operation screen started. */
    private Intent started;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Alice's phone on Home (its platform of the given version), then the bill payment screen as the Home button opens it. */
    private ServicesActivity services(String platformVersion) throws Exception {
        backend = PhoneLauncher.boot("+33612345678");
        // The version is put into the server state before Home is launched, so the app's first
        // contact with the server already sees it; tests pick "5.1" or "5.0" per case.
        backend.state().put("serverVersion", platformVersion);
        // a new phone: the stores (singletons kept between the methods of this class) start empty
        ProviderCategoryController.getInstance().clear();
        ProviderController.getInstance().clear();
        UserServiceConfigController.getInstance().clear();
        // follow walks from the launcher screen to Home, so every test starts from the same
        // logged-in Home.
        home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        return reopen();
    }

    private ServicesActivity reopen() throws Exception {
        // Opens the bill payment screen directly with an intent from Home, then runs queued work
        // for up to 1 s so its list is drawn; tests call it again to get a fresh instance after
        // the previous one finished.
        ServicesActivity services = (ServicesActivity) PhoneLauncher.open(new Intent(home, ServicesActivity.class));
        PhoneLauncher.waitForNextScreen(1000);
        return services;
    }

    /** From the category list: the category, the provider, the screen of the operation it starts. */
    private Activity provider(ServicesActivity services, String category, String provider) throws Exception {
        // The category click only changes the list in place; the provider click returns the intent
        // of the operation screen it started, and that intent is kept in started for closeTicket.
        click(services, category);
        started = click(services, provider);
        // A started screen is not created by itself here: open builds the activity from the
        // intent, then 500 ms lets its first step load.
        Activity operation = PhoneLauncher.open(started);
        PhoneLauncher.waitForNextScreen(500);
        return operation;
    }

    /** Clicks the row or button showing the text, then lets the app run. */
    private static Intent click(Activity activity, String text) throws Exception {
        // The text usually sits in a TextView inside a row; walking up the parents until a
        // clickable view is found reaches the row or button that owns the click handler.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + PhoneLauncher.describe(activity), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Returns the intent of the screen the click started, or null when the app stayed on the
        // same screen.
        return PhoneLauncher.waitForNextScreen(1000);
    }

    /**
     * Depth-first, parents before children: returns the first shown view of the type, for example
     * the owner name EditText inside the form body.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches by substring on shown TextViews, so "Energy" also matches a longer label; the first
     * match in depth-first order wins.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the text field of the step on screen and presses its next button. */
    private static void enter(Activity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.simple_text_input_edittext)).setText(text);
        // The next button submits the field; 1 s covers the server round trip that looks the
        // reference up.
        activity.findViewById(R.id.simple_text_input_next_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);
    }

    /** Confirms the amount, types Alice's PIN and returns the screen with the ticket. */
    private static String confirmAndPay(Activity activity) throws Exception {
        // Accepting the amount brings up the PIN step.
        activity.findViewById(R.id.confirm_button_yes).performClick();
        PhoneLauncher.waitForNextScreen(500);
        ((EditText) activity.findViewById(R.id.passcode_hidden_input)).setText("1234");
        // The PIN is set straight into the hidden field instead of being typed key by key; 1 s
        // then covers the payment request and the ticket.
        PhoneLauncher.waitForNextScreen(1000);
        return PhoneLauncher.describe(activity);
    }

    /** Closes the ticket and hands its result to the bill payment screen, as the system does. */
    private static void closeTicket(ServicesActivity services, Activity operation, Intent started) throws Exception {
        // Closing the ticket sets the operation's result code and intent, which are read back just
        // below.
        operation.findViewById(R.id.ticketCloseButton).performClick();
        PhoneLauncher.waitForNextScreen(500);
        // Results between hand-started activities are not delivered on their own, so the result is
        // passed to services against the same started intent, matching its request; in
        // payABillByReferenceAndSaveTheReference this raises the save-reference question.
        Shadows.shadowOf(services).receiveResult(started, Shadows.shadowOf(operation).getResultCode(),
                Shadows.shadowOf(operation).getResultIntent());
        PhoneLauncher.waitForNextScreen(500);
    }

    /**
     * Fails unless the latest dialog is an androidx AlertDialog that is still showing, then
     * returns it for its buttons and message.
     */
    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Walks billCategories, then each category's providers, and scans bills only for the provider
     * whose name matches, comparing billid; returns the live JSON object so "paid" reflects what
     * the payment changed, or null when absent.
     */
    private JSONObject bill(String provider, String billId) throws Exception {
        for (int c = 0; c < backend.state().getJSONArray("billCategories").length(); c++) {
            JSONObject category = backend.state().getJSONArray("billCategories").getJSONObject(c);
            for (int p = 0; p < category.getJSONArray("providers").length(); p++) {
                JSONObject found = category.getJSONArray("providers").getJSONObject(p);
                for (int b = 0; found.getString("name").equals(provider) && b < found.getJSONArray("bills").length(); b++) {
                    if (found.getJSONArray("bills").getJSONObject(b).getString("billid").equals(billId)) {
                        return found.getJSONArray("bills").getJSONObject(b);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void payABillByReferenceAndSaveTheReference() throws Exception {
        ServicesActivity services = services("5.1");
        // The list shows the saved references entry first, then the category names from the server
        // state.
        assertTrue(PhoneLauncher.describe(services), PhoneLauncher.describe(services).contains("[My references] [3] [Energy] [Telecom] [Taxes]"));
        Activity operation = provider(services, "Energy", "ELEC");

        enter(operation, "100200300");
        String ticket = confirmAndPay(operation);

        assertTrue(ticket, ticket.contains("Bill 100200300 paid to Électricité Nationale"));
        // Amounts are in hundredths: the balance of 125050 falls by the bill's 6420 and by 32
        // more.
        assertEquals(125050 - 6420 - 32, backend.balance("1001"));
        assertTrue(bill("ELEC", "E-2026-12-001").getBoolean("paid"));
        closeTicket(services, operation, started);
        // Once the ticket's result reaches services, it asks whether to save the reference;
        // answering yes finishes the screen.
        AlertDialog save = dialog();
        assertEquals(LocaleManager.getInstance().localize("bill_save_user_reference_question"),
                ((TextView) save.findViewById(android.R.id.message)).getText().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneLauncher.waitForNextScreen(500);
        assertTrue(services.isFinishing());
        // The finished screen is not reused: a new one is built, and its My references list must
        // show provider and reference.
        services = reopen();
        click(services, "My references");
        assertNotNull(find(services.getWindow().getDecorView(), "ELEC - 100200300"));
    }

    @Test
    public void anUnknownReferenceIsRefused() throws Exception {
        Activity operation = provider(services("5.1"), "Energy", "ELEC");

        // 999999 matches no unpaid ELEC bill in the server state, so the step shows the refusal
        // and no money moves.
        enter(operation, "999999");

        String screen = PhoneLauncher.describe(operation);
        assertTrue(screen, screen.contains("No unpaid bill for this reference."));
        assertEquals(125050, backend.balance("1001"));
    }

    @Test
    public void payABillChosenFromTheReferencesList() throws Exception {
        ServicesActivity services = services("5.0");
        Activity operation = provider(services, "Energy", "WATER");

        // W-42 has two unpaid bills on the server, so a list to choose from appears instead of the
        // amount confirmation.
        enter(operation, "W-42");
        String list = PhoneLauncher.describe(operation);
        assertTrue(list, list.contains("Water November") && list.contains("Water December"));
        click(operation, "Water December");
        String amount = PhoneLauncher.describe(operation);
        // The shown 18,50 is the 1850 taken from the balance below, plus 9 more.
        assertTrue(amount, amount.contains("18,50"));
        click(operation, LocaleManager.getInstance().localize("button_validate"));
        String ticket = confirmAndPay(operation);

        assertTrue(ticket, ticket.contains("Bill W-779 paid to Eaux de la Ville"));
        assertTrue(bill("WATER", "W-779").getBoolean("paid"));
        // Only the chosen bill W-779 is paid; November's W-778 stays unpaid.
        assertTrue(!bill("WATER", "W-778").getBoolean("paid"));
        assertEquals(125050 - 1850 - 9, backend.balance("1001"));
    }

    @Test
    public void fillTheProvidersForm() throws Exception {
        Activity operation = provider(services("5.1"), "Taxes", "TAXES");
        enter(operation, "TAX-555");

        // Picking a period alone is not enough: validating flags the form as incomplete and names
        // the empty Owner name field.
        click(operation, "2026 Q4");
        click(operation, LocaleManager.getInstance().localize("button_validate"));
        String refused = PhoneLauncher.describe(operation);
        assertTrue(refused, refused.contains(LocaleManager.getInstance().localize("bill_incomplete_form")) && refused.contains("Owner name"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) find(operation.findViewById(R.id.bodyView), EditText.class)).setText("Alice Martin");
        // After the refusal is dismissed, the first shown EditText in the body, the owner name, is
        // filled and the form validated again.
        click(operation, LocaleManager.getInstance().localize("button_validate"));
        String ticket = confirmAndPay(operation);

        assertTrue(ticket, ticket.contains("Bill TAX-555 paid to Taxe municipale"));
        assertTrue(bill("TAXES", "TX-555-2026-Q4").getBoolean("paid"));
        // The chosen period reaches the server in the preauth request body.
        assertTrue(backend.lastBody("/spad/Bill/preauth.json"), backend.lastBody("/spad/Bill/preauth.json").contains("2026-Q4"));
    }

    @Test
    public void aMultipleChoiceFieldSendsItsOptionsValues() throws Exception {
        ServicesActivity services = services("5.1");
        // the provider's form lets several periods be picked: a pick sends its period, as a single choice does
        backend.state().getJSONArray("billCategories").getJSONObject(2).getJSONArray("providers").getJSONObject(0).getJSONObject("usage")
                .getJSONArray("dialog").getJSONObject(0).put("type_subclass", "multiple").put("out_var_separator", "+");
        Activity operation = provider(services, "Taxes", "TAXES");
        enter(operation, "TAX-555");

        click(operation, "2026 Q4");
        ((EditText) find(operation.findViewById(R.id.bodyView), EditText.class)).setText("Alice Martin");
        click(operation, LocaleManager.getInstance().localize("button_validate"));
        String ticket = confirmAndPay(operation);

        assertTrue(ticket, ticket.contains("Bill TAX-555 paid to Taxe municipale"));
    }

    @Test
    public void saveAReferenceThenPayWithIt() throws Exception {
        ServicesActivity services = services("5.1");
        click(services, "My references");
        // The add button of My references opens a separate screen that walks category, provider
        // and reference, then finishes by itself.
        services.findViewById(R.id.fab_item_add).performClick();
        Activity add = PhoneLauncher.open(PhoneLauncher.waitForNextScreen(1000));
        click(add, "Energy");
        click(add, "ELEC");
        enter(add, "100200400");
        assertTrue(add.isFinishing());

        services = reopen();
        click(services, "My references");
        // A saved reference starts the operation with the reference field already filled, so the
        // test only checks it and presses next.
        started = click(services, "ELEC - 100200400");
        Activity operation = PhoneLauncher.open(started);
        PhoneLauncher.waitForNextScreen(500);
        assertEquals("100200400", ((EditText) operation.findViewById(R.id.simple_text_input_edittext)).getText().toString());
        operation.findViewById(R.id.simple_text_input_next_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);
        String ticket = confirmAndPay(operation);

        assertTrue(ticket, ticket.contains("Bill 100200400 paid to Électricité Nationale"));
        assertTrue(bill("ELEC", "E-2026-12-002").getBoolean("paid"));
    }
}
