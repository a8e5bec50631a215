/*
 * Provides a phone-number field with large text, a rounded background and the phone keyboard. The
 * platform formatter inserts separators as the user types. Only the constructor that takes
 * attributes exists, so the view is created from layout XML.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class EditTextPhone extends AppCompatEditText {

    private static final Logger log = LoggerFactory.getLogger(EditTextPhone.class);

    public EditTextPhone(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupAppearance();
    }

    private void setupAppearance() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rect));

        setFocusable(true);

        setInputType(InputType.TYPE_CLASS_PHONE);
        // The no-argument watcher formats for the default locale's country.
        addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

}
