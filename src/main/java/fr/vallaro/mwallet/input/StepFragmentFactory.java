/*
 * Builds the input screen for each step of an Operation. It picks a fragment by the Input's type
 * string and wires its callbacks so that confirming writes the entered value back into the Input
 * and calls op.nextInput(). Static fields carry context between steps: setOperation, setIcon and
 * setMobileNumber store the amount details, keypad image and phone number that
 * createPincodeFragment copies into a passcode fragment. They must therefore be set before that
 * step is created. reset clears them and recycles the stored bitmap.
 */
package fr.vallaro.mwallet.input;

import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.config.WalletManager;

import app.payment.input.AmountInput;
import app.payment.input.Input;
import app.payment.input.OtpInput;
import app.payment.input.RecipientInput;
import app.payment.input.TextInput;
import app.payment.input.TicketContentInput;

import fr.valvaren.model.Amount;
import fr.valvaren.model.DetailedAmount;
import fr.valvaren.operation.Operation;

import org.json.JSONException;

import vallaro.mwallet.app.pepele.R;

/**
 * Factory of fragments for operation inputs.
 */
public class StepFragmentFactory {

    /**
     * Shared by all callers of this factory; read only when a PINCODE fragment is built and
     * cleared by reset.
     */
    private static DetailedAmount currentOperation;
    private static String mobileNumber;
    /**
     * Background image of the passcode keypad
     */
    private static Bitmap pendingBitmap;

    /**
     * Create a fragment for entering an amount.
     *
     * @param input Input describing the requested amount
     * @return Fragment for amount selection
     */
    private static Fragment createAmountFragment(final Input input, final Operation op) {
        // A plain Input is accepted too; its amount is then stored as a JSON string instead of
        // through setAmount.
        AmountInput amIn = null;
        if (input instanceof AmountInput) {
            amIn = (AmountInput) input;
        }

        final AmountInput fAmountInput = amIn;
        final AmountInputFragment amountFrag = new AmountInputFragment();

        // Shared by the IME Done action and the validate button. A JSONException is only printed,
        // and the operation still advances.
        final Runnable validAction = () -> {
            final Amount newAmount = amountFrag.lastAmount;
            amountFrag.amountValue = newAmount;
            if (fAmountInput != null) {
                fAmountInput.setAmount(newAmount);
            } else {
                try {
                    input.setValue(Amount.toJson(newAmount).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            op.nextInput();
        };

        if (fAmountInput != null) {
            // Prefills the fragment with an amount the input already holds.
            amountFrag.amountValue = fAmountInput.getAmount();
        }
        amountFrag.currencies = WalletManager.getInstance().getCurrencies();
        amountFrag.editorListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validAction.run();
                return true;
            }
            return false;
        };
        amountFrag.validateListener = view -> validAction.run();

        amountFrag.headMessage = input.getDefaultValue();

        return amountFrag;
    }

    /**
     * Create a fragment for OTP validation.
     *
     * @param input Input describing the requested code
     * @return Fragment for code entry, or null if input is not an OTP input
     */
    private static Fragment createOtpFragment(final Input input, final Operation op) {
        // Returns null for any Input that is not an OtpInput, whatever its type string.
        CodeInputFragment codeFrag = null;
        if (input instanceof OtpInput) {
            // The key selects the acceptor-code variant; both variants share the length, header
            // and callback set below.
            if ("transactionCodeAcceptorCode".equals(input.getKey())) {
                codeFrag = new AcceptorCodeFragment();
            } else {
                codeFrag = new CodeInputFragment();
            }
            codeFrag.codeLength = ((OtpInput) input).getLength();
            codeFrag.headMessage = input.getDefaultValue();

            final CodeInputFragment fCodeFrag = codeFrag;

            codeFrag.onValidListener = view -> {
                input.setValue(fCodeFrag.enteredCode);
                op.nextInput();
            };
        }
        return codeFrag;
    }

    /**
     * Create a fragment for confirming operation.
     *
     * @param input Input describing the confirmation message
     * @return Fragment for operation confirmation
     */
    private static Fragment createConfirmationFragment(final Input input, final Operation op) {
        final ConfirmFragment cFrag = new ConfirmFragment();
        cFrag.message = input.getDefaultValue();
        cFrag.iconRes = R.drawable.ic_other_function_48dp;
        cFrag.yesListener = view -> op.nextInput();
        cFrag.noListener = view -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            // "yes" completes the operation without advancing, while "no" only dismisses the
            // dialog.
            builder.setMessage(LocaleManager.getInstance().localize("operation_cancel_confirm_message"));
            builder.setPositiveButton(LocaleManager.getInstance().localize("button_yes"), (dialog, which) -> {
                op.complete();
            });
            builder.setNegativeButton(LocaleManager.getInstance().localize("button_no"), null);
            builder.show();
        };
        return cFrag;
    }

    /**
     * Create a fragment for entering a passcode.
     *
     * @param input Input describing the requested passcode
     * @return Fragment for passcode entry
     */
    private static Fragment createPincodeFragment(final Input input, final Operation op) {

        // Fields are filled here, before the fragment's view exists, because PasscodeFragment
        // reads them in onCreateView.
        final PasscodeFragment passcodeFrag = new PasscodeFragment();
        passcodeFrag.maskDigits = TagConfig.getInstance().isRememberLogin();
        passcodeFrag.passcodeLength = TagConfig.getInstance().getRetryCount();
        passcodeFrag.validateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value;
                // Image-keypad codes are joined with commas: ["0", "13", "6"] builds "0,13,6," and
                // the substring drops the final comma to give "0,13,6". A typed code is passed
                // unchanged.
                if (passcodeFrag.passcodeDigits != null) {
                    StringBuilder sb = new StringBuilder();
                    for (final String digit : passcodeFrag.passcodeDigits) {
                        sb.append(digit);
                        sb.append(',');
                    }
                    String sbs = sb.toString();
                    value = sbs.substring(0, sbs.length() - 1);
                } else {
                    value = passcodeFrag.typedCode;
                }
                input.setValue(value);
                op.nextInput();
            }
        };
        // The default value is the template whose [[amount]] and [[mobile]] placeholders the
        // fragment replaces.
        passcodeFrag.headMessageTemplate = input.getDefaultValue();

        if (pendingBitmap != null) {
            passcodeFrag.backgroundImage = pendingBitmap;
        }

        if (currentOperation != null) {
            // applyResult copies the label of the operation total into the fragment's amount
            // field.
            applyResult(passcodeFrag, currentOperation.getTotal());
        }

        if (mobileNumber != null) {
            passcodeFrag.mobileNumber = mobileNumber;
        }

        return passcodeFrag;
    }

    private static Fragment createRecipientFragment(final Input input, final Operation op) {
        Fragment frag;
        // A requested refresh shows the recipient list; otherwise the user enters a phone number.
        if (RecipientManager.getInstance().isRefreshRequested()) {
            final RecipientListFragment recListFrag = new RecipientListFragment();
            frag = recListFrag;
            if (input instanceof RecipientInput) {
                // Only a RecipientInput restricts the list, using its manual-entry flag.
                recListFrag.onlyEligible = ((RecipientInput) input).isManualEntry();
            }
            recListFrag.itemClickListener = view -> {
                // For other input types the selection is not stored, but the operation still
                // advances.
                if (input instanceof RecipientInput) {
                    ((RecipientInput) input).setRecipient(recListFrag.selectedRecipient);
                }
                op.nextInput();
            };
        } else {
            final MobileRecipientFragment mobRecFrag = new MobileRecipientFragment();
            frag = mobRecFrag;

            mobRecFrag.validateListener = view -> {
                input.setValue(mobRecFrag.recipientPhone);
                op.nextInput();
            };
        }

        return frag;
    }

    /**
     * Create a fragment for entering a short text.
     *
     * @param input Input describing the requested text
     * @return Fragment for text entry
     */
    private static Fragment createTextFragment(final Input input, final Operation op) {
        final SimpleTextInputFragment textFrag = new SimpleTextInputFragment();

        // Shared by the Next button and the IME Done action; the editor event is consumed only for
        // IME_ACTION_DONE.
        final Runnable validAction = () -> {
            input.setValue(textFrag.enteredText);
            op.nextInput();
        };

        if (input instanceof TextInput) {
            textFrag.keyboardPattern = ((TextInput) input).getText();
        }
        // An existing value on the input prefills the text field.
        textFrag.initialValue = input.getValue();
        textFrag.headMessage = input.getDefaultValue();
        textFrag.nextListener = view -> validAction.run();
        textFrag.editorActionListener = (view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validAction.run();
                return true;
            }
            return false;
        };

        return textFrag;
    }

    /**
     * Returns null unless the input is a TicketContentInput; the ticket screen gets no callback to
     * op.
     */
    private static Fragment createTicketFragment(final Input input) {
        TicketFragment frag = null;
        if (input instanceof TicketContentInput) {
            frag = new TicketFragment();
            frag.ticket = (TicketContentInput) input;
        }

        return frag;
    }

    /**
     * Create a fragment for the input.
     *
     * @param input Input to configure fragment
     * @return Filled fragment
     */
    public static Fragment createFragment(final Input input, final Operation op) {
        Fragment frag = null;

        // Unknown type strings match no case and return null, as do mismatched input classes in
        // the OTP and ticket builders.
        switch (input.getType()) {
            case "AMOUNT":
                frag = createAmountFragment(input, op);
                break;
            case "RECIPIENT":
                frag = createRecipientFragment(input, op);
                break;
            case "TEXT":
                frag = createTextFragment(input, op);
                break;
            case "OTP":
                frag = createOtpFragment(input, op);
                break;
            case "PINCODE":
                frag = createPincodeFragment(input, op);
                break;
            case "OPERATION_CONFIRMATION":
                frag = createConfirmationFragment(input, op);
                break;
            case "TICKET_CONTENT":
                frag = createTicketFragment(input);
                break;
        }

        return frag;
    }

    /**
     * Only three fragment types take the amount: the recipient fragments keep the Amount object,
     * while the passcode fragment keeps only its label. Any other fragment is left unchanged.
     */
    public static void applyResult(Fragment frag, Amount amount) {
        if (frag instanceof RecipientListFragment) {
            ((RecipientListFragment) frag).transfer = amount;
        } else if (frag instanceof MobileRecipientFragment) {
            ((MobileRecipientFragment) frag).transfer = amount;
        } else if (frag instanceof PasscodeFragment) {
            ((PasscodeFragment) frag).amount = amount.getLabel();
        }
    }

    /**
     * Clears the state between operations, so a later PINCODE step does not pick up a previous
     * operation's amount, number or image.
     */
    public static void reset() {
        recycleBitmap();
        currentOperation = null;
        mobileNumber = null;
    }

    /**
     * Recycle eventual background to avoid wasting memory
     */
    private static void recycleBitmap() {
        if (pendingBitmap != null) {
            // Nulling the field after recycling keeps a later call from recycling the same bitmap
            // twice.
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
    }

    /**
     * Set amount details passed to the passcode fragment.
     *
     * @param res Operation amount details
     */
    public static void setOperation(DetailedAmount res) {
        currentOperation = res;
    }

    public static void setIcon(Bitmap icon) {
        // Any earlier image is recycled before the new one is kept.
        recycleBitmap();
        pendingBitmap = icon;
    }

    public static void setMobileNumber(final String mobileNumber) {
        StepFragmentFactory.mobileNumber = mobileNumber;
    }
}
