/*
 * Reaches the settings screens the way the user does: boot starts the back end for Alice and
 * empties the recipient cache, home launches to Home, menu selects the settings tab, and entry
 * taps a row by its localized label. next waits for the screen the app starts, opens it and waits
 * once more so that it settles, while press taps a button of the latest dialog of either
 * AlertDialog kind. The tests cover confidentiality behind the fingerprint sensor, adding,
 * picking, renaming and deleting recipients, and changing the PIN. They check both the screen
 * description and Alice's record in the back end state, read through alice. Every test calls boot
 * first, because tearDown stops that back end.
 */
package fr.vallaro.mwallet.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.Home;
import fr.vallaro.ui.CountrySpinnerAdapter;
import fr.valvaren.SpadOperationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The settings screens as Alice uses them from Home's settings tab, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String ALICE = "+33612345678";

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String localize(String key) {
        return LocaleManager.getInstance().localize(key);
    }

    /** Presses a button of the dialog shown last (the platform's or AppCompat's). */
    private static void press(int which) {
        // ShadowDialog returns the latest dialog of any type, so the cast is chosen by its class;
        // both kinds take DialogInterface button constants.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
    }

    private static void assertShows(Activity screen, String text) {
        // On failure the message is the whole screen description, which shows what was there
        // instead.
        String shown = PhoneLauncher.describe(screen);
        assertTrue(shown, shown.contains(text));
    }

    /** The screen the app starts next, once it waits for the user. */
    private static Activity next() throws Exception {
        // Up to 1.5 s for the app to start a screen; when none starts, the test fails here with a
        // message instead of passing null on to open.
        Intent intent = PhoneLauncher.waitForNextScreen(1500);
        assertNotNull("no screen started", intent);
        Activity screen = PhoneLauncher.open(intent);
        // The second wait lets the opened screen finish its own startup, and any screen it starts
        // is not followed.
        PhoneLauncher.waitForNextScreen(1000);
        return screen;
    }

    private static Home home() throws Exception {
        return (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
    }

    /** The settings menu, reached through Home's settings tab. */
    private static Activity menu(Home home) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.bottom_navigation_menu_settings);
        // Selecting the tab makes Home start the settings menu as a new screen, which next opens.
        return next();
    }

    /** Opens one entry of the settings menu. */
    private static Activity entry(Activity menu, String key) throws Exception {
        // The row is found by its localized label, and the label's parent is the clickable row.
        View row = PhoneLauncher.find(menu.getWindow().getDecorView(), localize(key));
        assertNotNull(PhoneLauncher.describe(menu), row);
        ((View) row.getParent()).performClick();
        return next();
    }

    private static Activity settings(Home home, String key) throws Exception {
        return entry(menu(home), key);
    }

    private void boot() {
        backend = PhoneLauncher.boot(ALICE);
        // a new process: no recipients cached yet
        RecipientManager.getInstance().clearAll();
    }

    private JSONObject alice() throws Exception {
        // Alice is the first user in the back end state, and tests read and edit this JSON
        // directly.
        return backend.state().getJSONArray("users").getJSONObject(0);
    }

    // ------------------------------------------------------------------ confidentiality

    @Test
    public void confidentialityIsTurnedOnBehindTheFingerprintThenHomesBalanceAsksForIt() throws Exception {
        boot();
        ShadowFingerprintManager sensor = PhoneLauncher.fingerprintSensor();
        Home home = home();
        Activity screen = settings(home, "setting_confidentiality");
        Button toggle = screen.findViewById(R.id.setting_confidentiality_button);

        // Turning confidentiality on only raises the biometric prompt; the flag and the button
        // text change after the sensor reports success.
        toggle.performClick();
        PhoneLauncher.waitForNextScreen(500);
        assertShows(screen, "dialog: [" + localize("dialog_biometric_prompt_title"));
        sensor.authenticationSucceeds();
        PhoneLauncher.waitForNextScreen(500);
        assertTrue(TagConfig.getInstance().isConfidential(screen));
        assertEquals(localize("setting_confidentiality_deactivate_button"), toggle.getText().toString());

        // Once confidentiality is on, revealing the balance on Home asks for the fingerprint
        // again, and the hider stays visible while the prompt is up.
        home.findViewById(R.id.balance_hider_container).performClick();
        PhoneLauncher.waitForNextScreen(500);
        assertShows(home, "dialog: [" + localize("dialog_biometric_prompt_title"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.balance_hider).getVisibility());
    }

    @Test
    public void withoutAFingerprintSensorConfidentialityIsOff() throws Exception {
        boot();
        // No fingerprintSensor call in this test, so the phone has no sensor, and confidentiality
        // granted beforehand still reads as off.
        TagConfig.getInstance().grantConfidentiality(RuntimeEnvironment.getApplication());

        Activity screen = settings(home(), "setting_confidentiality");

        assertShows(screen, localize("setting_confidentiality_no_fingerprint_hardware"));
        assertFalse(screen.findViewById(R.id.setting_confidentiality_button).isEnabled());
        assertFalse(TagConfig.getInstance().isConfidential(screen));
    }

    // ------------------------------------------------------------------ recipients

    /** Fills the add screen as the user does: name, country France, number; then validates. */
    private static void addRecipient(Activity add, String name, String number) {
        ((EditText) add.findViewById(R.id.recipient_name_editable)).setText(name);
        Spinner countries = add.findViewById(R.id.recipient_country_spinner);
        // France is chosen by its ISO code, so a number typed in national form is read with
        // country code 33.
        countries.setSelection(((CountrySpinnerAdapter) countries.getAdapter()).positionOf("FR"));
        ((EditText) add.findViewById(R.id.recipient_phone_editable)).setText(number);
        add.findViewById(R.id.recipient_save_button).performClick();
    }

    private Activity addScreen() throws Exception {
        // Opens the recipients list, taps its add button and returns the add screen it starts.
        Activity list = settings(home(), "setting_manage_recipients");
        list.findViewById(R.id.recipient_add_new_button).performClick();
        return next();
    }

    @Test
    public void aRecipientIsAddedWithTheCodeTheServerSends() throws Exception {
        boot();
        Activity add = addScreen();

        // The national number 06 11 22 33 44 is stored with France's code as 33611223344, as the
        // last assertion checks.
        addRecipient(add, "Dan", "06 11 22 33 44");
        PhoneLauncher.waitForNextScreen(1000);
        // a wrong code: the platform's text, then the form is sent again for a new code
        PhoneLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("00000");
        // With the wrong code 00000 the app shows the platform's text, and the first press below
        // dismisses it.
        press(AlertDialog.BUTTON_POSITIVE);
        PhoneLauncher.waitForNextScreen(1000);
        assertShows(add, "dialog: [Wrong confirmation code.]");
        press(AlertDialog.BUTTON_POSITIVE);
        add.findViewById(R.id.recipient_save_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);
        assertShows(add, "dialog: [" + localize("setting_recipient_add_code_title"));
        // lastOtp gives the code the back end issued for Alice's latest request, so this time it
        // is the right one.
        PhoneLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(backend.lastOtp(ALICE));
        press(AlertDialog.BUTTON_POSITIVE);
        // The right code returns to the list, which shows Dan with his number formatted and the
        // save toast.
        Activity list = next();

        assertShows(list, "[Dan] [+33 6 11 22 33 44]");
        assertShows(list, localize("setting_recipient_save_success_toast"));
        assertTrue(alice().getJSONArray("recipients").toString().contains("{\"name\":\"Dan\",\"number\":\"33611223344\"}"));
    }

    /** The phone's contacts, as its contacts provider answers for the contact the user picked. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Eve", "+33 6 55 44 33 22"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update change nothing, so the provider is read-only.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRecipientIsPickedFromTheContacts() throws Exception {
        boot();
        // Registers Contacts under the contacts authority, so the app's query on the picked URI
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity add = addScreen();

        add.findViewById(R.id.recipient_add_from_contacts_button).performClick();
        Intent pick = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result is delivered to the add screen with a data URI for row 1.
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        add.findViewById(R.id.recipient_save_button).performClick();
        PhoneLauncher.waitForNextScreen(1000);

        assertShows(add, "dialog: [" + localize("setting_recipient_add_code_title"));
        String sent = backend.lastBody("/spad/spadclientmanagerecipients.php");
        // Eve's number is sent in normalized form, 33655443322, with her name as nickname.
        assertTrue(sent, sent.contains("\"data\":{\"number\":\"33655443322\",\"nickname\":\"Eve\""));
    }

    @Test
    public void aRecipientAlreadyInTheListIsNotAddedAgain() throws Exception {
        boot();
        Activity add = addScreen();

        // 06 98 76 54 32 is Bob's number, already in Alice's list, so the app refuses it before
        // asking the server: no OTP is issued and the list keeps its two recipients.
        addRecipient(add, "Bobby", "06 98 76 54 32");
        PhoneLauncher.waitForNextScreen(1000);

        assertShows(add, "Bobby (+33 6 98 76 54 32) is already one of your recipients.");
        assertNull(backend.lastOtp(ALICE));
        assertEquals(2, alice().getJSONArray("recipients").length());
    }

    @Test
    public void aRecipientIsRenamed() throws Exception {
        boot();
        Activity list = settings(home(), "setting_manage_recipients");
        ListView rows = list.findViewById(R.id.recipients_list_view);

        // Item 1 is the second recipient, Carol, opened for editing.
        Shadows.shadowOf(rows).performItemClick(1);
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.recipient_name_editable)).setText("Caroline");
        edit.findViewById(R.id.recipient_save_button).performClick();
        list = next();

        // The list keeps its order, and only the second name changes.
        assertShows(list, "[Bob] [+33 6 98 76 54 32] [Caroline] [+221 77 123 45 67]");
        assertEquals("Caroline", alice().getJSONArray("recipients").getJSONObject(1).getString("name"));
    }

    /** Long press on the first recipient, tap on the second, then the delete button. */
    private static void selectBothAndDelete(Activity list) throws Exception {
        ListView rows = list.findViewById(R.id.recipients_list_view);
        // The long press on row 0 starts selection and the tap adds row 1; in selection mode the
        // add button serves as delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Shadows.shadowOf(rows).performItemClick(1);
        PhoneLauncher.waitForNextScreen(500);
        list.findViewById(R.id.recipient_add_new_button).performClick();
    }

    @Test
    public void selectedRecipientsAreDeletedThenTheEmptyListOpensTheAddScreen() throws Exception {
        boot();
        Activity list = settings(home(), "setting_manage_recipients");

        selectBothAndDelete(list);
        assertShows(list, "[Delete these recipients? Bob Carol ]");
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting every recipient leaves an empty list, which hands over to the add-recipient
        // choice screen with its special header.
        Activity add = next();

        assertTrue(add instanceof SettingAddRecipientChoice);
        assertShows(add, localize("setting_add_recipient_choice_header_text_special"));
        assertEquals(0, alice().getJSONArray("recipients").length());
    }

    @Test
    public void aRecipientTheServerCouldNotDeleteIsListed() throws Exception {
        boot();
        Activity list = settings(home(), "setting_manage_recipients");

        selectBothAndDelete(list);
        // meanwhile Carol was removed from another phone
        alice().getJSONArray("recipients").remove(1);
        // Confirming sends both deletions; Carol's fails on the server, so the screen reports her,
        // and the server list ends empty.
        press(AlertDialog.BUTTON_POSITIVE);
        PhoneLauncher.waitForNextScreen(1000);

        assertShows(list, "[This recipient could not be deleted: Carol ]");
        assertEquals(0, alice().getJSONArray("recipients").length());
    }

    // ------------------------------------------------------------------ PIN change

    @Test
    public void thePinIsChangedFromTheMenuAndTheOldOneNoLongerWorks() throws Exception {
        boot();
        Activity menu = menu(home());
        Activity op = entry(menu, "settingchangepasscodebutton");

        // typePin is called three times: the current PIN, the new one, then its confirmation.
        PhoneLauncher.typePin(op, backend, "1234");
        PhoneLauncher.typePin(op, backend, "9876");
        PhoneLauncher.typePin(op, backend, "9876");
        assertShows(op, "Your PIN code has been changed.");
        assertEquals("9876", alice().getString("pin"));

        // The second change starts from the old PIN 1234, which the server now refuses, so the PIN
        // stays 9876.
        op = entry(menu, "settingchangepasscodebutton");
        PhoneLauncher.typePin(op, backend, "1234");
        PhoneLauncher.typePin(op, backend, "5555");
        PhoneLauncher.typePin(op, backend, "5555");
        assertShows(op, "Wrong PIN code. Please try again.");
        assertEquals("9876", alice().getString("pin"));
    }

    @Test
    public void aMismatchedNewPinIsRefused() throws Exception {
        boot();
        Activity op = settings(home(), "settingchangepasscodebutton");

        // The confirmation 2222 differs from 1111, so the phone catches it: no confirm request
        // reaches the back end and the PIN stays 1234.
        PhoneLauncher.typePin(op, backend, "1234");
        PhoneLauncher.typePin(op, backend, "1111");
        PhoneLauncher.typePin(op, backend, "2222");

        assertShows(op, "dialog: [" + localize("diffnewpasscode"));
        assertNull(backend.lastBody("/spad/ChangePincode/confirm.json"));
        assertEquals("1234", alice().getString("pin"));
    }

    @Test
    public void homeAsksForANewPinWhenThePlatformRequiresIt() throws Exception {
        boot();
        // With this flag on Alice's record, Home demands a new PIN at launch; once the change
        // succeeds the back end removes the flag.
        alice().put("pinChangeRequired", true);
        assertShows(home(), "dialog: [Your PIN code must be changed.]");
        press(AlertDialog.BUTTON_POSITIVE);
        Activity op = next();
        assertTrue(op instanceof SpadOperationActivity);
        PhoneLauncher.typePin(op, backend, "1234");
        PhoneLauncher.typePin(op, backend, "4321");
        PhoneLauncher.typePin(op, backend, "4321");

        assertEquals("4321", alice().getString("pin"));
        assertFalse(alice().has("pinChangeRequired"));
    }
}
