/*
 * Shows a row of codeLength one-character fields with a validate button and an optional action
 * button, and joins the fields into enteredCode. onCreateView builds the fields (setupFields),
 * then attachWatchers hooks up watchers. These push a second typed character into the next field
 * and move focus back when a field is emptied. Validation runs from the button or from Done on the
 * last field. onValidListener is called only when the joined text has exactly codeLength
 * characters. Otherwise enteredCode is cleared and a dialog is shown. Subclasses configure the
 * public fields before calling onCreateView.
 */
package fr.vallaro.mwallet.input;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.ui.DigitEditText;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.ColorStateLists;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class CodeInputFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(CodeInputFragment.class);

    public View.OnClickListener onValidListener = null;
    public String headMessage = null;
    /**
     * Number of fields built. setupFields reads the field at codeLength - 1, and the first field's
     * watcher writes into the field after it, so the code expects at least two fields.
     */
    public int codeLength = 4;

    /**
     * The action button is shown only when actionText and actionListener are both set. The icon is
     * optional.
     */
    public Integer actionIconRes = null;
    public String actionText = null;
    public View.OnClickListener actionListener = null;

    private TextView headView;
    /**
     * Joined code after a successful validation; reset to null when validation fails.
     */
    public String enteredCode = null;
    /**
     * Fields are appended as they are created, so the list order is the on-screen order. The list
     * is cleared whenever the view is created, so it only holds the current view's fields.
     */
    protected List<EditText> codeFields = new ArrayList<>();
    /**
     * One watcher per field, added at the same index as its field.
     */
    protected List<TextWatcher> codeWatchers = new ArrayList<>();

    /**
     * A width of 0 with weight 1 makes all fields share the row width equally. Each new field is
     * appended to codeFields, which keeps the list in on-screen order.
     */
    private EditText createCodeField() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.otp_input_height));
        layoutParams.weight = 1F;
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.small_margin), 0, getResources().getDimensionPixelSize(R.dimen.small_margin), 0);
        EditText input = new DigitEditText(requireContext());

        // Longer codes leave less room per field: padding is dropped above 7 fields and the text
        // shrinks above 12.
        if (codeLength > 7) { input.setPadding(0, 0, 0, 0); }
        if (codeLength > 12) { input.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size)); }

        input.setId(AppUtils.generateViewId());
        input.setLayoutParams(layoutParams);

        codeFields.add(input);
        return input;
    }

    private void setupFields(View v) {
        final LinearLayout codeContainer = v.findViewById(R.id.code_edit_text_container);

        // Both lists are cleared so a recreated view does not keep fields from the previous one.
        codeFields.clear();
        codeWatchers.clear();

        for (int i = 0; i < this.codeLength; i++) {
            codeContainer.addView(createCodeField());
        }

        // Only the last field handles Done, and only when it is not empty. The handler always
        // returns true, so Done on an empty last field is consumed and does nothing.
        codeFields.get(codeLength - 1).setOnEditorActionListener((textView1, i1, keyEvent) -> {
            if (i1 == EditorInfo.IME_ACTION_DONE) {
                if (textView1.getText().toString().length() > 0) {
                    final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView1.getWindowToken(), 0);
                    validateCode(textView1);
                }
            }
            return true;
        });
    }

    /**
     * There are three watcher kinds: the first field only pushes extra text forward, the last
     * field only moves focus back, and middle fields do both.
     */
    private void attachWatchers() {
        codeFields.get(0).requestFocus();

        for (int i = 0; i < codeLength; i++) {
            // Each field gets its own watcher object that remembers its index, so it edits itself
            // and its neighbours by position.
            if (i == 0) {
                TextWatcher watcher = new TextWatcher() {
                    int index = 0;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        LOG.trace("After text changed - first element {} - {}", index, editable.toString());
                        // The watcher removes itself before changing text and re-adds itself at
                        // the end, so its own setText does not call it again. Text set on a
                        // neighbour still runs that neighbour's watcher.
                        codeFields.get(index).removeTextChangedListener(this);

                        // Example: the first field holds "4" and the user types "7". The field
                        // reads "47", keeps "4", the second field gets "7" and takes focus.
                        if (editable.length() > 1) {
                            String oldValue = editable.toString().substring(0, 1);
                            String newValue = editable.toString().substring(1);

                            codeFields.get(index).setText(oldValue);
                            codeFields.get(index + 1).setText(newValue);
                            codeFields.get(index + 1).requestFocus();
                        } else if (editable.length() == 1){
                            codeFields.get(index).setSelection(1);
                        }

                        codeFields.get(index).addTextChangedListener(this);
                    }
                };

                InputFilter[] filters = new InputFilter[1];
                // A limit of 2, not 1, lets the second character arrive so the watcher can move it
                // to the next field.
                filters[0] = new InputFilter.LengthFilter(2);

                codeWatchers.add(i, watcher);

                // add both
                codeFields.get(i).addTextChangedListener(watcher);
                codeFields.get(i).setFilters(filters);
            }
            else if (i == (codeLength - 1)) {
                // The last field gets no length filter. Its watcher only handles the cursor and
                // backward focus.
                TextWatcher watcher = new TextWatcher() {
                    int index = codeLength - 1;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        LOG.trace("After text changed - last element {} - {}", index, editable.toString());
                        codeFields.get(index).removeTextChangedListener(this);

                        // Exactly one character puts the cursor after it. Any other length,
                        // including empty after a delete, moves focus to the previous field with
                        // the cursor after its character.
                        if (editable.length() == 1) {
                            codeFields.get(index).setSelection(1);
                        } else {
                            codeFields.get(index - 1).requestFocus();
                            codeFields.get(index - 1).setSelection(1);
                        }

                        codeFields.get(index).addTextChangedListener(this);
                    }
                };

                codeWatchers.add(i, watcher);
                codeFields.get(i).addTextChangedListener(watcher);
            } else {
                // The loop variable is copied into a final local so the anonymous watcher can
                // capture it.
                final int forNext = i;

                TextWatcher watcher = new TextWatcher() {

                    int index = forNext;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        LOG.trace("After text changed - element {} - {}", index, editable.toString());
                        codeFields.get(index).removeTextChangedListener(this);

                        // Same split as the first field: keep the first character here and move
                        // the rest into the next field, which then takes focus.
                        if (editable.length() > 1) {
                            // put back first char
                            String oldValue = editable.toString().substring(0, 1);
                            String newValue = editable.toString().substring(1);

                            codeFields.get(index).setText(oldValue);
                            codeFields.get(index + 1).setText(newValue);
                            codeFields.get(index + 1).requestFocus();
                        } else {
                            if (editable.length() == 1) {
                                codeFields.get(index).setSelection(1);
                            } else {
                                // An emptied middle field sends focus back one field, so repeated
                                // deletes walk leftwards.
                                codeFields.get(index - 1).requestFocus();
                                codeFields.get(index - 1).setSelection(1);
                            }
                        }

                        codeFields.get(index).addTextChangedListener(this);
                    }
                };

                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(2);

                codeWatchers.add(i, watcher);

                // add both
                codeFields.get(i).addTextChangedListener(watcher);
                codeFields.get(i).setFilters(filters);
            }
        }
    }

    /**
     * Joins all field texts in on-screen order. Example with codeLength 4: "1", "2", "" and "4"
     * give "124", whose length 3 is not 4, so the dialog is shown. A full code also shows the
     * dialog when onValidListener is null.
     */
    private void validateCode(View v) {
        StringBuilder sb = new StringBuilder();
        for (EditText et : codeFields) {
            sb.append(et.getText());
        }
        this.enteredCode = sb.toString();

        LOG.debug("Value: {}", this.enteredCode);

        if (this.enteredCode.length() == this.codeLength && onValidListener != null) {
            onValidListener.onClick(v);
        } else {
            this.enteredCode = null;
            LOG.info("Attempted to validate a too short code");
            // The dialog cannot be cancelled; only its OK button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            builder
                    .setCancelable(false)
                    .setTitle(LocaleManager.getInstance().localize("dialog_incomplete_input_title"))
                    .setMessage(LocaleManager.getInstance().localize("dialog_incomplete_input_message"))
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Requests a visible soft keyboard once the view exists, so typing can start in the focused
     * first field.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View v = inflater.inflate(R.layout.fragment_code, container, false);

        headView = v.findViewById(R.id.head_message);
        headView.setTypeface(Fonts.getRegularTypeface(requireContext()));

        // Without a caller-supplied header, a localized default message is shown.
        if (headMessage != null) {
            headView.setText(headMessage);
        } else {
            headView.setText(LocaleManager.getInstance().localize("otp_head_message"));
        }

        setupFields(v);

        // Watchers are attached after every field exists, because each watcher reaches into its
        // neighbours through codeFields.
        attachWatchers();

        if (this.actionText != null && this.actionListener != null) {
            Button actionButton = v.findViewById(R.id.otp_action_button);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(this.actionText);
            if (this.actionIconRes != null) {
                Drawable actionIcon = getResources().getDrawable(this.actionIconRes);
                // The icon is sized as a square with the button height as its side, then placed to
                // the left of the text.
                actionIcon.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.generic_button_height), getResources().getDimensionPixelOffset(R.dimen.generic_button_height));
                actionButton.setCompoundDrawables(actionIcon, null, null, null);
                actionButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.small_margin));
            }
            actionButton.setOnClickListener(this.actionListener);
        }

        // The validate button is always wired, unlike the optional action button.
        final Button button = v.findViewById(R.id.otp_validate_button);
        button.setOnClickListener(this::validateCode);
        ViewCompat.setBackgroundTintList(button, ColorStateLists.primaryEnabledColors());
        button.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        return v;
    }
}
