/*
 * Abstract base for code-entry screens. onCreate builds a header, a horizontal row of codeLength
 * digit fields and a validate button, then wires watchers that move the cursor between fields.
 * inputFields and textWatchers are parallel lists indexed by field position, left to right.
 * Validation, from the button or the Done key on the last field, joins the fields into code. When
 * the length matches it calls onPageSelected(0), where subclasses read code; a short entry shows
 * an alert instead. codeLength must be set before onCreate, because the row and watchers are sized
 * from it only once.
 */
package fr.vallaro.mwallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recipient.AppUtils;

import fr.vallaro.ui.DigitEditText;
import fr.vallaro.ui.StyledTextView;

import app.config.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Common abstract Activity to display OTP input boxes below a header text,
 * with a validation button.
 *
 */
public abstract class OtpInputActivity extends BaseActivity
{
    private static Logger log = LoggerFactory.getLogger(OtpInputActivity.class);
    protected StyledTextView headerView;
    protected LinearLayout inputRow;
    protected List<EditText>    inputFields = new ArrayList<>();
    protected List<TextWatcher> textWatchers = new ArrayList<>();
    /**
     * Number of fields, 4 unless a subclass changes it before onCreate runs. It is also the exact
     * length submitCode accepts.
     */
    protected int codeLength = 4;
    /**
     * Holds the joined digits after a full submission. It is reset to "" on a short submission or
     * when the first field is emptied.
     */
    protected String code = "";

    /**
     * Width 0 with weight 1 makes every field take an equal share of the row. Long codes get
     * tighter fields: more than 7 digits removes the padding, and more than 12 also switches to
     * the medium text size. Each field is appended to inputFields, so the list order matches the
     * left-to-right order in the row.
     */
    private EditText createInputField()
    {
        LinearLayout.LayoutParams digitParams = new LinearLayout.LayoutParams(
                0,
                getResources().getDimensionPixelSize(R.dimen.otp_input_height));
        digitParams.weight = 1;
        digitParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.small_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.small_margin),
                0);

        DigitEditText digit = new DigitEditText(this);

        if ( codeLength > 7 )
        {
            digit.setPadding(0, 0, 0, 0);
        }

        if ( codeLength > 12 )
        {
            digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
        }

        digit.setId(AppUtils.generateViewId());

        digit.setLayoutParams(digitParams);
        inputFields.add(digit);

        return digit;
    }

    private void setupInputRow()
    {
        inputRow = new LinearLayout(OtpInputActivity.this);

        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER);

        inputRow.setId(AppUtils.generateViewId());

        RelativeLayout.LayoutParams inputRowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.otp_input_height));
        inputRowParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.screens_default_padding) + getResources().getDimensionPixelSize(R.dimen.large_margin),
                getResources().getDimensionPixelSize(R.dimen.medium_margin),
                getResources().getDimensionPixelSize(R.dimen.screens_default_padding) + getResources().getDimensionPixelSize(R.dimen.large_margin), 0);
        // The row is positioned below the header, so headerView must already exist, as onCreate
        // ensures.
        inputRowParams.addRule(RelativeLayout.BELOW, headerView.getId());

        inputRow.setLayoutParams(inputRowParams);

        // Runs codeLength times, e.g. 4 fields for the default.
        for (int i = 1 ; i <= codeLength ; i++)
        {
            inputRow.addView(createInputField());
        }

        addView(inputRow);
    }

    /**
     * Each field gets its own watcher; the first, last and middle fields differ in what an empty
     * or overflowing field does. Every watcher removes itself before changing text and re-adds
     * itself afterwards, so its own setText does not call it again. A neighbour's watcher stays
     * attached and reacts to the text pushed into it.
     */
    private void setupTextWatchers()
    {
        inputFields.get(0).requestFocus();

        for (int i = 0 ; i < codeLength ; i++)
        {
            if ( i == 0 )
            {
                TextWatcher otpTxtWatcher = new TextWatcher() {
                    int index = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        log.trace("After text changed - first element {} - {}", index, s.toString());
                        inputFields.get(index).removeTextChangedListener(this);
                        // The length filter of 2, set below, lets a second digit in so it can move
                        // to the next field. E.g. field 0 holds "3" and the user types "7": field
                        // 0 becomes "3", field 1 becomes "7" and gets focus, and field 1's own
                        // watcher then handles that text.
                        if ( s.length() > 1 )
                        {
                            String head = s.toString().substring(0, 1);
                            String tail = s.toString().substring(1);

                            inputFields.get(index).setText(head);
                            inputFields.get(index+1).setText(tail);

                            inputFields.get(index+1).requestFocus();
                        }
                        else if (s.length() == 1)
                        {
                            inputFields.get(index).setSelection(1);
                        }
                        else
                        {
                            // Emptying the first field clears code, since there is no previous
                            // field to move focus to.
                            code = "";
                        }
                        inputFields.get(index).addTextChangedListener(
                                this);
                    }
                };

                InputFilter[] filter = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(2);

                // add(i, ...) keeps textWatchers aligned with inputFields by index.
                textWatchers.add(i, otpTxtWatcher);
                inputFields.get(i).addTextChangedListener(textWatchers.get(i));
                inputFields.get(i).setFilters(filter);
            }
            else if ( i == codeLength - 1)
            {
                TextWatcher otpTxtWatcher = new TextWatcher() {
                    int index = codeLength - 1;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        log.trace("After text changed - last element {} - {}", index, s.toString());
                        inputFields.get(index).removeTextChangedListener(this);
                        // No length filter is set on the last field here. One character keeps the
                        // cursor after it; any other length, including empty, moves focus back to
                        // the previous field with its cursor at the end.
                        if ( s.length() == 1)
                        {
                            inputFields.get(index).setSelection(1);
                        }
                        else
                        {
                            inputFields.get(index-1).requestFocus();
                            inputFields.get(index-1).setSelection(1);
                        }
                        inputFields.get(index).addTextChangedListener(
                                this);
                    }
                };

                textWatchers.add(i, otpTxtWatcher);
                inputFields.get(i).addTextChangedListener(textWatchers.get(i));
            }
            else
            {
                final int fieldIndex = i;

                TextWatcher otpTxtWatcher = new TextWatcher() {
                    int index = fieldIndex;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        log.trace("After text changed - element {} - {}", index, s.toString());
                        inputFields.get(index).removeTextChangedListener(this);
                        if ( s.length() > 1 )
                        {
                            String head = s.toString().substring(0, 1);
                            String tail = s.toString().substring(1);

                            inputFields.get(index).setText(head);
                            inputFields.get(index+1).setText(tail);

                            inputFields.get(index + 1).requestFocus();
                        }
                        else if (s.length() == 1)
                        {
                            inputFields.get(index).setSelection(1);
                        }
                        else
                        {
                            // Deleting a middle digit sends focus to the previous field with the
                            // cursor after its digit, so repeated backspaces walk leftwards
                            // through the fields.
                            inputFields.get(index-1).requestFocus();
                            inputFields.get(index-1).setSelection(1);
                        }
                        inputFields.get(index).addTextChangedListener(
                                this);
                    }
                };

                InputFilter[] filter = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(2);

                textWatchers.add(i, otpTxtWatcher);
                inputFields.get(i).addTextChangedListener(textWatchers.get(i));
                inputFields.get(i).setFilters(filter);
            }
        }
    }

    /**
     * Rebuilds code from every field, left to right, discarding any earlier value. E.g. with
     * codeLength 4 and fields "1","2","","4", the result "124" has 3 characters, so code is reset
     * and the incomplete-input alert is shown. "1234" calls onPageSelected(0).
     */
    private void submitCode()
    {
        code = "";

        for (EditText et:inputFields)
        {
            code += et.getText();
        }

        log.debug("Value: {}", code);

        if ( code.length() == codeLength )
        {
            // Subclasses handle a complete code in onPageSelected, reading the code field.
            onPageSelected(0);
        }
        else
        {
            code = "";
            log.info("Attempted to validate a too short code");
            // User filled only a part of the required length
            new AlertDialog.Builder(OtpInputActivity.this).setCancelable(false)
                    .setTitle(LocaleManager.getInstance().localize("dialog_incomplete_input_title"))
                    .setMessage(LocaleManager.getInstance().localize("dialog_incomplete_input_message"))
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {

                        /**
                         * Callback for click event on dialog button.
                         *
                         * @param dialog The dialog.
                         * @param which The button id.
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Usable only after onCreate, which creates headerView.
     */
    public void setHeaderText(CharSequence text)
    {
        headerView.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // BaseActivity's onCreate may already have finished the activity; in that case building
        // the views is skipped.
        if (isFinishing())
        {
            return;
        }

        showToast("");

        // The header is added first so that setupInputRow can position the row below it.
        headerView = new StyledTextView(OtpInputActivity.this);
        addView(headerView);

        setupInputRow();
        setupTextWatchers();

        addCenteredButton(LocaleManager.getInstance().localize("button_validate"), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitCode();
            }
        });

        showSoftInput();

        // Done on the last field hides the keyboard and submits, but only when that field is
        // non-empty. Returning true consumes every editor action on this field, including Done on
        // an empty field.
        inputFields.get(codeLength - 1).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    submitCode();
                }
                return true;
            }
        });
    }
}
