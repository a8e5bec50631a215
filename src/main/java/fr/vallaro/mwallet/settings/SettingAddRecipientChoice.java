/*
 * Collects a recipient's name, country and number, typed in or filled from a contact picked in the
 * phone's contacts, checks them and hands them to RecipientSaveTask. onPageSelected validates the
 * form, stores the three values in fields and calls sendRecipient. The task answers through the
 * SaveListener callbacks. On success the recipient cache is asked to refresh and the screen goes
 * back to the list. On failure an error dialog is shown. When the server asks for an OTP, a dialog
 * collects the code and sendRecipient sends the same stored values again, this time with the code.
 */
package fr.vallaro.mwallet.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.RecipientSaveTask;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.CountrySpinnerAdapter;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Adds a recipient, typed or picked from the phone's contacts: name, country and number are sent to the server, which may answer with an OTP
 * to type before the recipient is really added. Opened with the NEW action from the recipient list,
 * with the NO_RECIPIENTS extra when that list is empty, or from a transfer's recipient list.
 */
public class SettingAddRecipientChoice extends BaseActivity implements RecipientSaveTask.SaveListener {

    private static final Logger LOG = LoggerFactory.getLogger(SettingAddRecipientChoice.class);

    private EditText nameField;
    private EditText phoneField;
    private Spinner countrySpinner;

    /**
     * Kept so that the OTP round sends the same data again.
     */
    private String nickname, number, country;
    /**
     * Held so that onSaveFailed can ask the task that has just failed for its error message; each
     * send replaces it.
     */
    private RecipientSaveTask saveTask;

    /**
     * A new task is built for each send, the OTP round included. With a null otp the task runs
     * with no argument; otherwise the typed code is its only argument. The data comes from the
     * fields that onPageSelected filled, not from the form.
     */
    private void sendRecipient(String otp) {
        saveTask = new RecipientSaveTask(new ProgressDialog(this), RecipientSaveTask.SaveType.RECIPIENT_SAVE_NEW, this);
        saveTask.setData(nickname, number, country);
        if (otp != null) {
            saveTask.execute(otp);
        } else {
            saveTask.execute();
        }
    }

    /**
     * Back to the settings' recipient list, which finished itself when it opened this screen. An
     * empty list would send the user here again, so it is reopened only once it holds a recipient.
     */
    private void returnToRecipients(boolean added, String snackText) {
        // The list is reopened when this screen was started with the NEW action, or when a
        // recipient was added and the NO_RECIPIENTS extra is present. Example: opened with that
        // extra but without NEW, then back pressed, gives added false, so only finish() runs and
        // the user is not sent back to an empty list.
        if ("vallaro.intent.recipient.action.NEW".equals(getIntent().getAction())
                || (added && getIntent().hasExtra("vallaro.intent.recipient.extra.NO_RECIPIENTS"))) {
            Intent intent = new Intent(getApplicationContext(), SettingManageRecipients.class);
            // The list is told to reload only after an add, and it gets the success text to show.
            // A plain back gives a bare intent, so the list opens without reloading.
            if (added) {
                intent.setAction("vallaro.intent.recipient.action.REFETCH");
                intent.putExtra("vallaro.intent.recipient.extra.SNACKTEXT", snackText);
            }
            startActivity(intent);
        }
        // Runs in every case, whether or not the list was started.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("setting_recipient_add_title"));

        getLayoutInflater().inflate(R.layout.setting_add_modify_recipients, bodyLayout);

        TextView header = (TextView) findViewById(R.id.setting_add_choice_header_text);
        header.setTypeface(Fonts.getRegularTypeface(this));
        // When the user has no recipients yet, a different header is shown.
        header.setText(LocaleManager.getInstance().localize(
                getIntent().hasExtra("vallaro.intent.recipient.extra.NO_RECIPIENTS") ?
                        "setting_add_recipient_choice_header_text_special" :
                        "setting_add_recipient_choice_header_text"));

        Button contactsButton = (Button) findViewById(R.id.recipient_add_from_contacts_button);
        contactsButton.setText(LocaleManager.getInstance().localize("button_add_from_contacts"));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Request code 3 is the value readContactFromIntent expects.
                startActivityForResult(intent, 3);
            }
        });

        nameField = (EditText) findViewById(R.id.recipient_name_editable);
        nameField.setHint(LocaleManager.getInstance().localize("recipient_name_label"));

        TextView countryTitle = (TextView) findViewById(R.id.recipient_country_title);
        countryTitle.setTypeface(Fonts.getRegularTypeface(this));
        countryTitle.setText(LocaleManager.getInstance().localize("recipient_phone_country"));

        // The spinner starts on the user's own country from TagConfig.
        CountrySpinnerAdapter countryAdapter = new CountrySpinnerAdapter(TagConfig.getInstance().getCountryCodes());
        countrySpinner = (Spinner) findViewById(R.id.recipient_country_spinner);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(countryAdapter.positionOf(TagConfig.getInstance().getIsoCountryCode()));

        phoneField = (EditText) findViewById(R.id.recipient_phone_editable);
        phoneField.setHint(LocaleManager.getInstance().localize("recipient_phone_label"));
        phoneField.setOnEditorActionListener(getEditorActionListener());

        // The layout is shared with the rename screen; when adding there is nothing to delete.
        findViewById(R.id.recipient_delete_button).setVisibility(View.GONE);

        Button saveButton = (Button) findViewById(R.id.recipient_save_button);
        saveButton.setText(LocaleManager.getInstance().localize("button_validate"));
        ViewCompat.setBackgroundTintList(saveButton, ColorStateLists.primaryEnabledColors());
        saveButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is not read by onPageSelected, so 0 is only a placeholder argument.
                onPageSelected(0);
            }
        });
    }

    /**
     * The save button and the Done key of the number field: checks the form, then sends it.
     */
    @Override
    public void onPageSelected(int position) {
        // The values are stored in fields before the checks so that a later OTP round can resend
        // them without reading the form again.
        nickname = nameField.getText().toString().trim();
        String rawPhone = phoneField.getText().toString().trim();
        country = String.valueOf(countrySpinner.getSelectedItem());
        // "." (no choice yet) and "--" (other country) carry no ISO code: the user's own is used.
        if (".".equals(country) || "--".equals(country)) {
            country = TagConfig.getInstance().getIsoCountryCode();
        }

        if (nickname.isEmpty()) {
            nameField.setError(LocaleManager.getInstance().localize("setting_recipient_add_error_name_label"));
            return;
        }
        // Only digits count. Example: "+()" trims to "+()" and strips to "", so it is rejected,
        // while "abc1" passes this check and goes on to parsing.
        if (rawPhone.replaceAll("[^0-9]", "").isEmpty()) {
            phoneField.setError(LocaleManager.getInstance().localize("setting_recipient_add_error_phone_label"));
            return;
        }

        // The server stores international numbers; a number it cannot parse is sent as typed.
        try {
            // The country is the default region for parsing, so a number without a leading "+" is
            // read as a national number of that country. A number that starts with "+" keeps its
            // own country code whatever the spinner shows.
            number = AppUtils.toE164(PhoneNumberUtil.getInstance().parse(rawPhone, country));
        } catch (NumberParseException e) {
            LOG.debug("Recipient number kept as typed: {}", e.getMessage());
            number = rawPhone;
        }
        // The first send carries no code; the server decides whether an OTP round follows.
        sendRecipient(null);
    }

    /**
     * The contact picked in the phone's contacts fills the name and the number, left to check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result leaves the form unchanged, for example when the pick was cancelled.
        AppUtils.ContactInfo contact = AppUtils.readContactFromIntent(requestCode, resultCode, data, getContentResolver());
        if (contact != null) {
            nameField.setText(contact.name);
            phoneField.setText(contact.phone);
        }
    }

    @Override
    public void onSaveSucceeded() {
        // The shared recipient cache is asked to refresh before the list screen is reopened.
        RecipientManager.getInstance().requestRefresh();
        returnToRecipients(true, LocaleManager.getInstance().localize("setting_recipient_save_success_toast"));
    }

    @Override
    public void onSaveFailed() {
        // When the task gives no message of its own, the generic server error text is shown.
        String message = saveTask.buildErrorMessage();
        AppUtils.createLoggedMessageDialog(this,
                message != null ? message : LocaleManager.getInstance().localize("server_error_message"),
                null, "SettingAddRecipientWarning").show();
    }

    @Override
    public void onOtpRequired(int otpLength) {
        // Digits only, capped at the length the server gave. The dialog is not cancelable, so it
        // can be left only through one of its two buttons.
        final EditText otpField = new EditText(this);
        otpField.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});

        new AlertDialog.Builder(this)
                .setTitle(LocaleManager.getInstance().localize("setting_recipient_add_code_title"))
                .setMessage(LocaleManager.getInstance().localize("setting_recipient_add_code_message"))
                .setView(otpField)
                .setCancelable(false)
                .setPositiveButton(LocaleManager.getInstance().localize("button_validate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This resends the nickname, number and country stored at the first send,
                        // so edits made to the form since then are not included.
                        sendRecipient(otpField.getText().toString());
                    }
                })
                .setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without its code the recipient is not added
                        new AlertDialog.Builder(SettingAddRecipientChoice.this)
                                .setTitle(LocaleManager.getInstance().localize("setting_recipient_add_cancel_title"))
                                .setMessage(LocaleManager.getInstance().localize("setting_recipient_add_cancel_message"))
                                .setPositiveButton(LocaleManager.getInstance().localize("button_ok"), null)
                                .show();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // A plain back counts as no add: no reload and no success text.
        returnToRecipients(false, null);
    }
}
