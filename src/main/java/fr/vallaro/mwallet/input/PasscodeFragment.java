/*
 * Collects a passcode in one of two ways and hands it to a caller-supplied listener. When
 * backgroundImage is set, a grid of sixteen cells laid over the image records one code value per
 * tapped cell in enteredDigits. Otherwise a KeyboardPasscode types into hiddenInput, whose watcher
 * mirrors the text length onto the indicator row. Both paths press the validate button once
 * passcodeLength entries exist. Its handler copies the result into passcodeDigits or typedCode
 * before calling validateListener. The public fields are read in onCreateView, so callers set them
 * before the view is created.
 */
package fr.vallaro.mwallet.input;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.KeyboardPasscode;
import fr.vallaro.ui.util.ColorStateLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Fragment displaying a passcode input, optionally using a background image as keypad.
 */
public class PasscodeFragment extends Fragment {
    /**
     * Logs at trace and debug level record only the length of typed text and entered digit codes.
     */
    private static final Logger logger = LoggerFactory.getLogger(PasscodeFragment.class);

    /**
     * Head text containing the [[amount]] and [[mobile]] placeholders that setHeadMessageText
     * fills in; that method also parks the template here when it is called before the view exists.
     */
    public String headMessageTemplate = null;
    /**
     * Number of digits of the passcode.
     */
    public int passcodeLength = 4;

    /**
     * When true, indicators stay invisible until their digit is entered, and isInputComplete
     * accepts any non-empty entry instead of a full-length one.
     */
    public boolean maskDigits = false;
    /**
     * Called after passcodeDigits or typedCode has been filled. When it is null at onCreateView,
     * the validate button gets no click handler, so the automatic performClick calls have no
     * effect.
     */
    public View.OnClickListener validateListener = null;
    /**
     * A non-null image selects the image keypad in setupInput; null selects the KeyboardPasscode
     * bound to hiddenInput.
     */
    public Bitmap backgroundImage = null;
    public String amount = null;
    public String mobileNumber = null;

    /**
     * Result fields read by validateListener: passcodeDigits carries image-keypad codes, and it is
     * set to null whenever typedCode is filled from typed text.
     */
    public String typedCode = null;
    public List<String> passcodeDigits = null;

    private TextView headMessageView = null;
    private Button validateButton = null;

    /**
     * Receives text from the KeyboardPasscode; the LengthFilter set in onCreateView caps it at
     * passcodeLength characters.
     */
    private EditText hiddenInput = null;

    /**
     * Code values tapped on the image keypad, in tap order; indicators holds one checkable view
     * per passcode position.
     */
    private List<String> enteredDigits = new ArrayList<>();
    private List<CheckedTextView> indicators = new ArrayList<>();

    /**
     * Add indicators for full length of passcode
     *
     * @param passcodeIndicators Layout containing indicators
     */
    private void addIndicators(LinearLayout passcodeIndicators) {
        // Cleared first so a re-created view does not keep indicator views from the previous one;
        // the new views go into the freshly inflated container.
        indicators.clear();
        for (int i = 0; i < passcodeLength; i++) {
            CheckedTextView cti = new CheckedTextView(passcodeIndicators.getContext());
            cti.setBackgroundResource(R.drawable.passcode);
            cti.setChecked(false);
            if (maskDigits) {
                cti.setVisibility(View.INVISIBLE);
            }

            indicators.add(cti);

            passcodeIndicators.addView(cti);
        }
    }

    /**
     * Check if current input is complete.
     *
     * @return Whether input was completed
     */
    private boolean isInputComplete() {
        // Either entry path can complete the input. Example with passcodeLength 4: three typed
        // characters are incomplete, unless maskDigits is true, in which case a single character
        // already counts as complete.
        return hiddenInput.getText().length() == passcodeLength || maskDigits && hiddenInput.getText().length() > 0
                || enteredDigits.size() == passcodeLength || maskDigits && !enteredDigits.isEmpty();
    }

    /**
     * Initialize a listener to validate when enough digits are entered.
     */
    private void watchHiddenInput() {
        hiddenInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                logger.trace("Hidden input text changed, length: {}", s.length());
                // The listener is detached while the text is rewritten so that setText("") does
                // not re-enter afterTextChanged; it is attached again right after.
                hiddenInput.removeTextChangedListener(this);
                // An "X" anywhere in the text discards the whole entry and returns the indicators
                // to their base state.
                if (s.toString().contains("X")) {
                    resetIndicators();
                    hiddenInput.setText("");
                } else {
                    updateIndicators(s.length());
                }
                hiddenInput.addTextChangedListener(this);
                // Reaching the full length submits automatically through the validate button's
                // handler.
                if (s.length() == passcodeLength) {
                    validateButton.performClick();
                }
            }
        });
    }

    private void clearInput() {
        // Clears both entry paths; setText here also runs the watcher, which unchecks every
        // indicator through updateIndicators(0).
        hiddenInput.setText("");
        enteredDigits.clear();
    }

    /**
     * Set indicators to base state.
     */
    private void resetIndicators() {
        for (CheckedTextView cti : indicators) {
            cti.setChecked(false);
            if (maskDigits) {
                cti.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set indicators checked according to number of digits entered.
     *
     * @param digits Number of digits currently entered
     */
    private void updateIndicators(int digits) {

        // Positions below digits are checked and forced visible; the rest are unchecked and, with
        // maskDigits, hidden again. Example: 2 digits out of 4 checks positions 0 and 1 only.
        for (int i = 0; i < indicators.size(); i++) {
            if (i < digits) {
                indicators.get(i).setVisibility(View.VISIBLE);
                indicators.get(i).setChecked(true);
            } else {
                if (maskDigits) {
                    indicators.get(i).setVisibility(View.INVISIBLE);
                }
                indicators.get(i).setChecked(false);
            }
        }
    }

    /**
     * The entry is cleared each time the fragment pauses so that a returning user starts from an
     * empty code.
     */
    @Override
    public void onPause() {
        super.onPause();

        clearInput();
    }

    /**
     * Placeholders are substituted first. Then the first occurrence of each inserted value is
     * bolded, with a plain span from the message start up to it. Example: "Pay [[amount]] to
     * [[mobile]]" with "10" and "0600" gives "Pay 10 to 0600", bold over 4..6 and 10..14.
     */
    public void setHeadMessageText(String messageTemplate, String amount, String mobileNumber) {
        // Before onCreateView the texts are kept for it; an empty template does nothing, null
        // amount and number become empty text.
        if (headMessageView == null) {
            headMessageTemplate = messageTemplate;
            this.amount = amount;
            this.mobileNumber = mobileNumber;
        }
        // Once the view exists the fields are no longer updated, and the null-to-empty
        // replacements below change only the parameters.
        if (headMessageView != null && messageTemplate != null && !"".equals(messageTemplate)) {
            if (amount == null) {
                amount = "";
            }

            String replacedMessage = messageTemplate.replace("[[amount]]", amount);
            if (mobileNumber == null) {
                mobileNumber = "";
            }
            replacedMessage = replacedMessage.replace("[[mobile]]", mobileNumber);

            logger.trace("head message: {} {} {}", replacedMessage, amount, mobileNumber);
            final Spannable headMessage = new SpannableString(replacedMessage);
            int messageIndex = 0;
            // Empty values get no span, since indexOf("") would match at position 0.
            if (!"".equals(amount)) {
                messageIndex = replacedMessage.indexOf(amount);
                if (messageIndex >= 0) {
                    headMessage.setSpan(new StyleSpan(Typeface.NORMAL), 0, messageIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    headMessage.setSpan(new StyleSpan(Typeface.BOLD), messageIndex, messageIndex + amount.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (!"".equals(mobileNumber)) {
                messageIndex = replacedMessage.indexOf(mobileNumber);
                if (messageIndex >= 0) {
                    headMessage.setSpan(new StyleSpan(Typeface.NORMAL), 0, messageIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    headMessage.setSpan(new StyleSpan(Typeface.BOLD), messageIndex, messageIndex + mobileNumber.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            headMessageView.setText(headMessage);
        }
    }

    /**
     * Adapt keypad for background image and add listeners.
     *
     * @param passcodeInputLayout Layout of keypad
     */
    private void setupKeypad(GridLayout passcodeInputLayout) {
        // Each cell id button_rc appends the code r + 4*c, so the sixteen cells give 0 to 15; for
        // example, button_21 adds 6. Taps past passcodeLength add nothing, but they still refresh
        // the indicators and press the validate button again.
        final View.OnClickListener listener = view -> {
            // Digits stop being added at passcodeLength.
            if (enteredDigits.size() < passcodeLength) {
                switch (view.getId()) {
                    case R.id.button_00:
                        enteredDigits.add("0");
                        break;
                    case R.id.button_01:
                        enteredDigits.add("4");
                        break;
                    case R.id.button_02:
                        enteredDigits.add("8");
                        break;
                    case R.id.button_03:
                        enteredDigits.add("12");
                        break;
                    case R.id.button_10:
                        enteredDigits.add("1");
                        break;
                    case R.id.button_11:
                        enteredDigits.add("5");
                        break;
                    case R.id.button_12:
                        enteredDigits.add("9");
                        break;
                    case R.id.button_13:
                        enteredDigits.add("13");
                        break;
                    case R.id.button_20:
                        enteredDigits.add("2");
                        break;
                    case R.id.button_21:
                        enteredDigits.add("6");
                        break;
                    case R.id.button_22:
                        enteredDigits.add("10");
                        break;
                    case R.id.button_23:
                        enteredDigits.add("14");
                        break;
                    case R.id.button_30:
                        enteredDigits.add("3");
                        break;
                    case R.id.button_31:
                        enteredDigits.add("7");
                        break;
                    case R.id.button_32:
                        enteredDigits.add("11");
                        break;
                    case R.id.button_33:
                        enteredDigits.add("15");
                        break;
                    default:
                        logger.debug("Clicked on something that is not a handled button");
                }
            }
            logger.debug("Passcode array size: {}", enteredDigits.size());
            updateIndicators(enteredDigits.size());
            if (enteredDigits.size() == passcodeLength) {
                validateButton.performClick();
            }
        };

        // Every child of the grid gets the same listener; children whose id is not handled only
        // log.
        int cnt = passcodeInputLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            passcodeInputLayout.getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Configure keypad given available layouts using background image.
     *
     * @param rootView Root view of fragment
     */
    private void setupInput(ConstraintLayout rootView) {
        final KeyboardPasscode ilk = rootView.findViewById(R.id.passcode_input);
        final GridLayout passcodeInputLayout = rootView.findViewById(R.id.passcode_input_with_image);
        final ImageButton clearButton = rootView.findViewById(R.id.button_clear);
        // The image decides which keypad is visible. Only the image keypad shows a clear button,
        // which empties enteredDigits but not hiddenInput.
        if (backgroundImage != null) {
            ilk.setVisibility(View.GONE);
            passcodeInputLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);

            passcodeInputLayout.setBackground(new BitmapDrawable(getResources(), backgroundImage));
            setupKeypad(passcodeInputLayout);

            clearButton.setOnClickListener(view -> {
                enteredDigits.clear();
                resetIndicators();
            });

        } else {
            passcodeInputLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            ilk.setVisibility(View.VISIBLE);
            // Key presses from the KeyboardPasscode go into hiddenInput, where the watcher takes
            // over.
            ilk.bindEditText(hiddenInput);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_passcode, container, false);

        headMessageView = rootView.findViewById(R.id.head_message);
        if (headMessageView != null) {
            headMessageView.setTypeface(Fonts.getRegularTypeface(inflater.getContext()));

            // Head text stored by an earlier setHeadMessageText call is applied now that the view
            // exists.
            if (headMessageTemplate != null) {
                setHeadMessageText(headMessageTemplate, amount, mobileNumber);
            }
        }

        hiddenInput = rootView.findViewById(R.id.passcode_hidden_input);
        if (hiddenInput != null) {
            // Installed before the watcher so typed text can never exceed passcodeLength
            // characters.
            final InputFilter[] inputFilter = {new InputFilter.LengthFilter(passcodeLength)};
            hiddenInput.setFilters(inputFilter);
            watchHiddenInput();
        }

        final LinearLayout passcodeIndicators = rootView.findViewById(R.id.passcode_indicators_container);
        if (passcodeIndicators != null) {
            addIndicators(passcodeIndicators);
        }

        // setupInput runs before validateButton is looked up. This works because the keypad
        // listeners read validateButton only when tapped, and by then it has been assigned.
        setupInput(rootView);

        validateButton = rootView.findViewById(R.id.passcode_validate_button);
        if (validateButton != null && validateListener != null) {
            ViewCompat.setBackgroundTintList(validateButton, ColorStateLists.primaryEnabledColors());
            validateButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's listener runs only for a complete entry; otherwise a
                    // non-cancelable dialog reports that the code is too short.
                    if (isInputComplete()) {
                        // The image-keypad digits take priority over typed text. The list handed
                        // over is an unmodifiable view over enteredDigits, not a copy, so a later
                        // clear also empties it; a typed code drops it.
                        if (!enteredDigits.isEmpty()) {
                            passcodeDigits = Collections.unmodifiableList(enteredDigits);
                        } else {
                            passcodeDigits = null;
                            typedCode = hiddenInput.getText().toString();
                        }
                        validateListener.onClick(view);
                    } else {
                        logger.info("Attempted to validate a too short code");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false)
                                .setTitle(LocaleManager.getInstance().localize("dialog_incomplete_input_title"))
                                .setMessage(LocaleManager.getInstance().localize("dialog_incomplete_input_message"))
                                .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), null).show();
                    }
                }
            });
        }

        return rootView;
    }
}
