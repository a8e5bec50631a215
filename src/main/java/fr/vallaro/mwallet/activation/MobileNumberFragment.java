/*
 * Collects the user's mobile number and country during activation and hands them to the host
 * activity as a country code and an E.164 string. On creation it asks for phone-number permission,
 * or uses it at once if already held, to prefill the fields from the SIM or from values stored
 * earlier in TagConfig. A country spinner drives updateCountrySelection, which sets the dial code,
 * hint and formatting. The special entry "--" lets the user type the dial code by hand. The chosen
 * country and every edit of the phone field are written to TagConfig, and the validate button
 * reads the country back from there.
 */
package fr.vallaro.mwallet.activation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.location.PermissionHelper;
import app.recipient.AppUtils;

import fr.vallaro.ui.CountrySpinnerAdapter;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class MobileNumberFragment extends Fragment {

    private static Logger LOG = LoggerFactory.getLogger(MobileNumberFragment.class);

    private Button validateButton;
    private Spinner countrySpinner;
    private CountrySpinnerAdapter countryAdapter;
    /**
     * The host activity set in onAttach. It receives the accepted number.
     */
    private OnPhoneNumberSubmitListener listener;
    private EditText phoneField;
    private EditText codeField;
    /**
     * Holds the currently installed region formatter, so it can be removed before a new one is
     * added or when switching to manual dial-code entry.
     */
    private TextWatcher phoneWatcher;

    private void setupLabels(View rootView) {

        Typeface font = Fonts.getRegularTypeface(getContext());

        TextView textView = (TextView) rootView.findViewById(R.id.activation_mobile_why_text);
        textView.setTypeface(font);
        textView.setText(LocaleManager.getInstance().localize("activation_mobile_why"));

        textView = (TextView) rootView.findViewById(R.id.activation_mobile_countries_spinner_label);
        textView.setTypeface(font);
        textView.setText(LocaleManager.getInstance().localize("activation_mobile_select_country"));

        textView = (TextView) rootView.findViewById(R.id.activation_mobile_phone_label);
        textView.setTypeface(font);
        textView.setText(LocaleManager.getInstance().localize("activation_mobile_input_phone_number"));
    }

    /**
     * Prefers the ISO country and phone number already stored in TagConfig over the SIM values
     * whenever those are non-empty. When parsing fails, the phone field is left untouched and the
     * stored country is not updated, but the spinner is still moved to the detected country.
     */
    private void detectPhoneNumber() {

        // Try to get user number
        String phoneNumber = AppUtils.getLine1Number(requireContext());
        String countryCode = AppUtils.getSimCountryCode(requireContext());

        if( !"".equals(TagConfig.getInstance().getIsoCountryCode()) ) {
            countryCode = TagConfig.getInstance().getIsoCountryCode();
        }

        if( !"".equals(TagConfig.getInstance().getPhoneNumber())) {
            LOG.trace("replacing detected phone number {} -> {}", phoneNumber, TagConfig.getInstance().getPhoneNumber() );
            phoneNumber = TagConfig.getInstance().getPhoneNumber();
        }

        Phonenumber.PhoneNumber number = null;
        try {
            LOG.trace("parsing phone number {} ({})", phoneNumber, countryCode);

            number = PhoneNumberUtil.getInstance().parse(phoneNumber, countryCode);
            LOG.trace("parsed phone number {}", number);

        } catch (NumberParseException e2) {
            LOG.error("Unable to parse user phone number: {} -> {} ", countryCode, phoneNumber, e2);
        }

        if( number != null ) {
            LOG.trace("debug: number={} regionCode={} isValid={}", number, PhoneNumberUtil.getInstance().getRegionCodeForNumber(number), PhoneNumberUtil.getInstance().isValidNumber(number));
            // A number that libphonenumber considers possible is shown in national format for its
            // region. Otherwise the raw string is shown.
            if ( PhoneNumberUtil.getInstance().isPossibleNumber(number) ) {
                LOG.trace("setting input field with PhoneNumber parse");
                this.phoneField.setText(PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL ));
            } else {
                LOG.trace("setting input field with {}", phoneNumber);
                this.phoneField.setText(phoneNumber);
            }
            TagConfig.getInstance().setIsoCountryCode(countryCode);
        }

        // Passes clear as false so the number just written into the phone field is kept.
        updateCountrySelection(countryCode, false);
    }

    /**
     * Moves the spinner to name if needed and sets up the dial-code and phone fields for it. When
     * clear is true, both fields are emptied first. A null name leaves the fields blank with focus
     * on the spinner.
     */
    private void updateCountrySelection(String name, boolean clear) {

        LOG.debug("Update UI with {} {} ({})", name, countrySpinner.getSelectedItem(), clear );

        if ( name != null && !countrySpinner.getSelectedItem().equals(name) ) {
            countrySpinner.setSelection(countryAdapter.positionOf(name));
        }

        String phoneHint = "";
        String phoneCode = "";

        if(clear) {
            codeField.setText("");
            phoneField.setText("");
        }

        // "--" means manual mode: the dial-code field becomes editable and empty, the region
        // formatter is removed so the phone field keeps plain digits, and a generic hint is shown.
        if ("--".equals(name) || name == null) {

            codeField.setFocusableInTouchMode(true);
            codeField.setText("");
            phoneField.setHint(LocaleManager.getInstance().localize("activationphone_number"));
            phoneField.removeTextChangedListener(phoneWatcher);

            if( name == null ) {
                codeField.clearFocus();
                phoneField.clearFocus();
                countrySpinner.requestFocus();
                return;
            }

            codeField.requestFocus();
        } else {

            codeField.setFocusableInTouchMode(false);

            // The example mobile number for the region supplies both the dial code and a
            // national-format hint. For example, for FR the country code 33 goes into the code
            // field. A region without example data leaves both empty.
            Phonenumber.PhoneNumber countryCodeInfos = PhoneNumberUtil.getInstance().getExampleNumberForType(name, PhoneNumberUtil.PhoneNumberType.MOBILE);
            if( countryCodeInfos != null ) {
                phoneCode = String.valueOf(countryCodeInfos.getCountryCode());
                phoneHint = AppUtils.toNationalFormat(countryCodeInfos);
            }

            // The region-specific PhoneNumberFormattingTextWatcher constructor exists only from
            // API 21, so older devices get no live formatting.
            if( Build.VERSION.SDK_INT >= 21 ){
                phoneField.removeTextChangedListener(phoneWatcher);
                phoneWatcher = new PhoneNumberFormattingTextWatcher(name);
                phoneField.addTextChangedListener((PhoneNumberFormattingTextWatcher)phoneWatcher);
            }

            phoneField.setHint(phoneHint);
            codeField.setText(phoneCode);
            phoneField.requestFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        LOG.debug("Permission request result: {} {} {}", requestCode, permissions, grantResults);
        // Any granted phone-state or phone-numbers permission triggers detection. The request code
        // is not checked.
        for (int i = 0; i < permissions.length; i++) {
            if ((permissions[i].equals(Manifest.permission.READ_PHONE_STATE) || permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS))
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                detectPhoneNumber();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPhoneNumberSubmitListener, otherwise this cast throws
        // ClassCastException on attach.
        this.listener = (OnPhoneNumberSubmitListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.activation_mobile_fragment, container, false);

        setupLabels(rootView);

        countrySpinner = (Spinner) rootView.findViewById(R.id.activation_mobile_countries_spinner);
        countryAdapter = new CountrySpinnerAdapter(TagConfig.getInstance().getCountryCodes());
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                LOG.debug("Spinner item selected: {}", pos);

                String isoCode = String.valueOf(parent.getAdapter().getItem(pos));
                // The "." entry is skipped. The comparison runs before the new code is stored, so
                // the fields are cleared only when the country really changes. Reselecting the
                // stored country, as detectPhoneNumber does, keeps the typed number.
                if (!".".equals(isoCode)) {
                    updateCountrySelection(isoCode, !isoCode.equals(TagConfig.getInstance().getIsoCountryCode()));
                    TagConfig.getInstance().setIsoCountryCode(isoCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LOG.debug("Nothing selected (yet)");
            }
        });

        codeField = (EditText) rootView.findViewById(R.id.activation_mobile_code);
        codeField.setText("");

        phoneField = (EditText) rootView.findViewById(R.id.activation_mobile_phone);
        phoneField.setText("");
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Saves every edit, including text set by code, so detectPhoneNumber prefers it
                // the next time this fragment is created.
                TagConfig.getInstance().setPhoneNumber(s.toString());
            }
        });
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the field is non-empty. Returning true marks the editor
                // action as handled even when nothing was submitted.
                if( actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().length() > 0 ) {
                    validateButton.performClick();
                }
                return true;
            }
        });

        validateButton = (Button) rootView.findViewById(R.id.activation_mobile_button_validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = TagConfig.getInstance().getIsoCountryCode();
                String rawPhone = phoneField.getText().toString();
                String phoneCode = codeField.getText().toString();

                LOG.debug("Will parse: {} ({})", rawPhone, name);

                Phonenumber.PhoneNumber number = null;
                Phonenumber.PhoneNumber candidate = null;

                // With a named country, a parsed number that is not possible is kept as candidate
                // so the user can still choose to continue. A parse failure leaves nothing to
                // offer.
                if (!"--".equals(name)) {
                    try {
                        number = PhoneNumberUtil.getInstance().parse(rawPhone, name);
                        candidate = number;

                        if (!PhoneNumberUtil.getInstance().isPossibleNumber(number)) {
                            LOG.debug("Phone number is not valid");
                            number = null;
                        }
                        else {
                            LOG.debug("Phone number is valid");
                            candidate = number;
                        }

                    } catch (NumberParseException e2) {
                        LOG.error("Unable to parse user phone number: {} -> {} ", name, rawPhone, e2);
                        number = null;
                        candidate = null;
                    }
                } else {
                    // Build the number from the typed country code and national number
                    number = new Phonenumber.PhoneNumber();
                    try {
                        number.setNationalNumber(Long.parseLong(rawPhone));
                        number.setCountryCode(Integer.valueOf(phoneCode));
                    } catch (NumberFormatException e) {
                        number = null;
                    }
                    // In manual mode an impossible number is not offered as a candidate, so only
                    // the OK dialog appears.
                    if( number != null && PhoneNumberUtil.getInstance().isPossibleNumber(number) ) {
                        candidate = number;
                    }
                    else {
                        number = null;
                        candidate = null;
                    }
                }

                // Hides the soft keyboard before handing the number and country to the host.
                if( number != null ) {

                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    listener.onPhoneNumberEntered(name, AppUtils.toE164(number));
                } else {

                    final String finalName = name;
                    final Phonenumber.PhoneNumber finalCandi = candidate;

                    AlertDialog.Builder builder = null;

                    // The Continue button submits the unchecked candidate. The final copies exist
                    // because the anonymous listener can only capture final locals.
                    if( candidate != null ) {
                        builder = new AlertDialog.Builder(getContext())
                                .setMessage(LocaleManager.getInstance().localize("activationinvalid_phone_number_dialog_message"))
                                .setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), null)
                                .setPositiveButton(LocaleManager.getInstance().localize("button_continue"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onPhoneNumberEntered(finalName, AppUtils.toE164(finalCandi));
                                    }
                                });
                    }
                    else {
                        builder = new AlertDialog.Builder(getContext())
                                .setMessage(LocaleManager.getInstance().localize("activationinvalid_phone_number_dialog_message"))
                                .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null);
                    }
                    builder.show();
                }
            }
        });
        ViewCompat.setBackgroundTintList(validateButton, ColorStateLists.primaryEnabledColors());
        validateButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        // Asks for READ_PHONE_NUMBERS on API 30 and above and READ_PHONE_STATE below. The answer
        // arrives in onRequestPermissionsResult with request code 84. Choosing No leaves the
        // fields empty. This runs after the spinner and fields are bound, because
        // detectPhoneNumber writes to them.
        if( !PermissionHelper.hasPermission(getContext()) ) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(LocaleManager.getInstance().localize("activation_mobile_phone_number_permission_explanation"))
                    .setPositiveButton(LocaleManager.getInstance().localize("button_yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if( Build.VERSION.SDK_INT >= 30 ) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 84);
                            }
                            else {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 84);
                            }
                        }
                    })
                    .setNegativeButton(LocaleManager.getInstance().localize("button_no"), null)
                    .show();
        } else {
            detectPhoneNumber();
        }

        AppUtils.AnalyticsHelper.getInstance(getContext()).logEvent("ActivationMobile");

        return rootView;
    }

    public interface OnPhoneNumberSubmitListener {
        void onPhoneNumberEntered(String country, String phoneNumber);
    }
}
