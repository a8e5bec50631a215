/*
 * A radio button styled as a rounded chip: it has the shared rounded background and default text
 * colour lists, medium text size, and text cut with an ellipsis at the end.
 */
package fr.vallaro.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.recipient.AppUtils;

import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class EllipsizedTextView extends AppCompatRadioButton {

	public EllipsizedTextView(Context context) {
		this(context, null);
	}
	
	public EllipsizedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EllipsizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setBackground(ColorStateLists.createRoundedBackground(getResources()));
		this.setTextColor(ColorStateLists.defaultTextColors());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
		setEllipsize(TextUtils.TruncateAt.END);
		// The id is replaced after the super constructor runs, so any id given in an XML layout is
		// overwritten.
		setId(AppUtils.generateViewId());
	}
	
}
