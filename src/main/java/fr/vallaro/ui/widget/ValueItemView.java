package fr.vallaro.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.ui.listener.PressFadeTouchListener;
import fr.vallaro.ui.util.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * A rounded, clickable item that shows a text label and carries a separate value.
 */
public class ValueItemView extends RelativeLayout {
	/**
	 * There is a clear difference between the ValueItemView text and its value:
	 * <ul>
	 *     <li>The text identifies the value</li>
	 *     <li>The value is the value selected by the user to be involved in a Task or whatever</li>
	 * </ul>
	 */
	private TextView label;

	/**
	 * Contains the real object value.
	 */
	private String value;
	private static Logger LOG = LoggerFactory.getLogger(ValueItemView.class);
	
	public ValueItemView(Context context, String text, View.OnClickListener l) {
		// This constructor leaves the value null, so getValue returns an empty string. isCustomUx
		// is not used by the constructor shown.
		this(context, text, null, l, false);
	}

	public ValueItemView(Context context, String text, String value, View.OnClickListener l, boolean isCustomUx) {
		super(context);

		// A generated id allows siblings in a RelativeLayout to position themselves relative to
		// this view.
		setId(AppUtils.generateViewId());
		this.value = value;
		label = new TextView(context);
		label.setText(text);
		label.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));
		label.setPadding(getResources().getDimensionPixelSize(R.dimen.medium_margin), getResources().getDimensionPixelSize(R.dimen.small_margin), getResources().getDimensionPixelSize(R.dimen.medium_margin), getResources().getDimensionPixelSize(R.dimen.small_margin));
		this.setBackgroundDrawable(UiUtils.getTintedDrawable(this.getResources(), R.drawable.rounded_rect_no_padding, TagConfig.getInstance().getSecondaryColorInt()));
		LayoutParams props = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		props.addRule(CENTER_IN_PARENT);
		
		label.setLayoutParams(props);
		
		addView(label);
		
		setClickable(true);
		setOnClickListener(l);
		// The touch listener only fades the view and returns false, so the click listener above
		// still fires.
		setOnTouchListener(new PressFadeTouchListener());
	}
	
	public String getLabel(){
		return label.getText().toString();
	}

	/**
	 *
	 * Takes the real object value.
	 */
	public String getValue() {
		// Never returns null.
		return value != null ? value : "";
	}

	/**
	 *
	 * Sets the text size
	 * @param dim the resource int of the dimension to apply to the text size;
	 */
	public void setTextSize(int dim) {
		// The dimension is given in pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
		// second time.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dim));
	}
}
