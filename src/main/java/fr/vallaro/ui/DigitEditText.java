/*
 * Builds a box for one numeric digit: large centered text, a number keyboard, a rounded
 * background, and a length filter that stops any second character, including one set in code.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class DigitEditText extends AppCompatEditText {

	@SuppressWarnings("unused")
	private static Logger logger = LoggerFactory.getLogger(DigitEditText.class);
	
	
	public DigitEditText(Context context) {
		super(context);
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text_size));
		this.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.setGravity(Gravity.CENTER);
		this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rect_no_padding));
		
	}

	
	
}
