/*
 * Lets the user type or pick a recipient's mobile number and then confirm it. The host assigns
 * transfer and validateListener before the view is created. The view shows a head message and
 * enables the validate button only while the phone field is non-empty. On validation the text is
 * stored in recipientPhone before validateListener is called, so the listener reads it from there.
 * The contact button either opens the system contact picker or first requests the contacts
 * permission, and a grant leads back to the same picker.
 */
package fr.vallaro.mwallet.input;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.location.PermissionHelper;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.ui.EditTextPhone;
import fr.vallaro.ui.util.UiUtils;
import fr.valvaren.model.Amount;

import vallaro.mwallet.app.pepele.R;

/**
 * Generic input enabling user to directly input a transfer recipient's mobile phone number.
 */
public class MobileRecipientFragment extends Fragment {

    public Amount transfer;

    public View.OnClickListener validateListener;

    public String recipientPhone;

    private EditTextPhone phoneInput;
    private Button validateButton;

    /**
     * With a transfer amount, the formatted amount is inserted into the localized template through
     * String.format; without one, the plain message is shown. This runs from onCreateView, so
     * transfer must be set before the view is created.
     */
    private void bindHeadMessage(TextView headView) {
        headView.setText(transfer != null ?
                String.format(LocaleManager.getInstance().localize("recipient_mobile_head_message_with_amount"), transfer.format(true, false)) :
                LocaleManager.getInstance().localize("recipient_mobile_head_message")
        );
    }

    // Contact picker

    private void openContactPicker() {
        // ACTION_PICK restricted to the phone content type lets the user choose a contact's phone
        // entry. The result comes back through onActivityResult with request code 3.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 84 must match the code the contact button passes to requestPermissions; other codes go
        // straight to the superclass.
        if (84 == requestCode) {
            for (int i = 0 ; i < permissions.length ; ++i) {
                if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                    // A negative grant result is a denial (PERMISSION_DENIED is -1), which only
                    // shows an explanation dialog; a grant opens the picker the user originally
                    // asked for.
                    if (grantResults[i] < 0) {
                        UiUtils.showPermissionDeniedDialog(requireContext(), getString(R.string.contact_permission_denied_dialog_message), android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        openContactPicker();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // AppUtils reads the picked contact from the request code, result code and intent; a null
        // result clears the field.
        AppUtils.ContactInfo contactInfo = AppUtils.readContactFromIntent(requestCode, resultCode, data, requireActivity().getContentResolver());
        if (contactInfo != null) {
            phoneInput.setText(contactInfo.phone);
        } else {
            // Clearing the field triggers the text watcher, which disables the validate button
            // again.
            phoneInput.setText("");
        }
    }

    // Contact picker

    // Overrides

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recipient_mobile, container, false);

        TextView headMessage = view.findViewById(R.id.head_message);

        bindHeadMessage(headMessage);

        phoneInput = view.findViewById(R.id.mobile_recipient_phone_input);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // unused
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, enables validation; the number format
                // is not checked here.
                validateButton.setEnabled(!"".equals(s.toString()));
            }
        });

        ImageButton contactButton = view.findViewById(R.id.mobile_recipient_contact_button);
        contactButton.setOnClickListener(v -> {
            // Without permission the fragment asks for it, and the picker opens later from its
            // onRequestPermissionsResult.
            if (!PermissionHelper.hasContactPermission(v.getContext())) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 84);
            } else {
                openContactPicker();
            }
        });

        validateButton = view.findViewById(R.id.mobile_recipient_validate_button);
        // The button starts disabled because no text change has fired yet to evaluate the field.
        validateButton.setEnabled(false);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editPhone = phoneInput.getText();
                if (editPhone != null) {
                    // recipientPhone is written before validateListener runs so that the listener
                    // can read the number; validateListener must be assigned before the button can
                    // be clicked.
                    recipientPhone = editPhone.toString();
                    validateListener.onClick(v);
                }
            }
        });

        return view;
    }

    // Overrides
}
