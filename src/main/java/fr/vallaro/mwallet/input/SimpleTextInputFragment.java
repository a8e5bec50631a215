/*
 * Shows a head message and one text field, then hands the typed text back through enteredText. The
 * field's keyboard, letter case and length are derived from keyboardPattern. The host sets the
 * public fields before onCreateView, which reads them once. The next button, and the IME done
 * action when editorActionListener is set, both copy the field text into enteredText before
 * calling the host's callback. applyKeyboardType runs before applyMaxLength because the first
 * replaces the field's filters while the second appends to them.
 */
package fr.vallaro.mwallet.input;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SimpleTextInputFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(SimpleTextInputFragment.class);

    public String headMessage = null;
    public String initialValue = null;
    public String keyboardPattern = null;
    public View.OnClickListener nextListener = null;
    public TextView.OnEditorActionListener editorActionListener = null;

    public String enteredText = null;

    /**
     * Starts numeric; applyKeyboardType switches it to text when the pattern is absent or contains
     * a character other than '9' or '*'.
     */
    private int inputType = InputType.TYPE_CLASS_NUMBER; // default
    private EditText inputField = null;

    /**
     * Applies length limitation on the input text filed in case the keyboard pattern is properly defined.
     */
    private void applyMaxLength() {
        int maxLength = maxInputLength();
        if (maxLength > 0) {
            // Copies the existing filters, such as the AllCaps filter set by applyKeyboardType,
            // into an array one slot longer and appends the length filter, so the earlier filters
            // are kept.
            InputFilter[] filters = new InputFilter[inputField.getFilters().length + 1];
            for (int i = 0 ; i < inputField.getFilters().length ; ++i) {
                filters[i] = inputField.getFilters()[i];
            }
            filters[inputField.getFilters().length] = new InputFilter.LengthFilter(maxLength);
            inputField.setFilters(filters);
        }
    }

    /**
     * Compute the proper input type (numeric vs. alphanumeric) as well as the proper filters on input characters.
     * Any character other than '9' or '*' in the keyboard pattern switches to a text keyboard; an upper case
     * filter is applied when all those characters are 'A'.
     */
    private void applyKeyboardType() {
        boolean isEverythingUppercase = false;
        if (!AppUtils.hasText(keyboardPattern)) {
            // default type is text
            log.debug("No keyboard type to be defined");
            inputType = InputType.TYPE_CLASS_TEXT;
            isEverythingUppercase = false;
        } else {
            isEverythingUppercase = true;
            // Examples: with "AA99" the 'A' characters switch the field to text, and because every
            // such character is 'A' the upper case flag stays set. With "A-9" the field also turns
            // to text, but '-' clears the upper case flag. "999*" stays numeric.
            for (int i = 0 ; i < keyboardPattern.length() ; ++i) {
                char c = keyboardPattern.charAt(i);
                if (c != '*' && c != '9') {
                    inputType = InputType.TYPE_CLASS_TEXT;
                    if (c != 'A') {
                        isEverythingUppercase = false;
                    }
                }
            }
        }
        // apply proper input type
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
            if (isEverythingUppercase) {
                // apply upper case filter
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.AllCaps();
                // setFilters replaces any filters already on the field, which is why
                // applyMaxLength must run after this method.
                inputField.setFilters(filters);
            }
        }
    }

    /**
     * Returns the maximum number of expected characters according to the keyboard pattern.
     * No restriction is applied when keyboard pattern consists in a 'suffix' character such as '*'.
     */
    private int maxInputLength() {
        if (!AppUtils.hasText(keyboardPattern)) {
            // no length specified, apply no filter
            return -1;
        }
        // Examples: "9999" limits input to 4 characters, while "99*" allows any length.
        if (keyboardPattern.contains("*")) {
            // no maximum length can be applied
            return -1;
        }
        return keyboardPattern.length();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_text_input, container, false);
        final InputMethodManager inputMethodManager = (InputMethodManager) inflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputField = view.findViewById(R.id.simple_text_input_edittext);
        inputField.setHint(null);
        // The filters are added after this text is set and act only on later edits, so
        // initialValue is not trimmed or upper-cased by them.
        inputField.setText(initialValue);
        Button nextButton = view.findViewById(R.id.simple_text_input_next_button);
        nextButton.setText(LocaleManager.getInstance().localize("button_next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enteredText is set before nextListener runs so that the callback can read it;
                // the text is recorded even when no listener is set.
                enteredText = inputField.getText().toString();
                if (nextListener != null) {
                    nextListener.onClick(v);
                }
            }
        });

        nextButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
        ViewCompat.setBackgroundTintList(nextButton, ColorStateLists.primaryEnabledColors());
        if (editorActionListener != null) {
            // This listener is installed only when editorActionListener was set before the view
            // was created.
            inputField.setOnEditorActionListener((v, actionId, event) -> {
                // The done action hides the soft keyboard, records the text and lets the host's
                // listener decide whether the action is consumed. Any other action returns false,
                // so the field's default handling proceeds.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (inputMethodManager!= null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    enteredText = inputField.getText().toString();
                    return editorActionListener.onEditorAction(v, actionId, event);
                } else {
                    return false;
                }
            });
        }
        TextView headMessageView = view.findViewById(R.id.head_message);
        headMessageView.setTypeface(Fonts.getRegularTypeface(getContext()));
        headMessageView.setText(headMessage);
        applyKeyboardType();
        applyMaxLength();
        return view;
    }
}
