/*
 * An EditText for money amounts that accepts only digits. A text watcher keeps every edit at the
 * end of the text and re-formats the whole value through Amount. The currency comes from an
 * attached CurrencySwitcher, or else from the wallet's current currency. onTextChanged marks the
 * inserted range, and afterTextChanged moves that range to the end if it landed elsewhere, then
 * rewrites the text with the cursor at the end. detachWatcher and attachWatcher let callers change
 * the text without this reformatting.
 */
package fr.vallaro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import fr.vallaro.ui.widget.CurrencySwitcher;
import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import app.config.WalletManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

@SuppressLint("NewApi") 
public class AmountEditText extends AppCompatEditText {

	
	private static Logger logger = LoggerFactory.getLogger(AmountEditText.class);
	private CurrencySwitcher currencySelector;
    private TextWatcher textWatcher;
	
	public AmountEditText(Context context) {
		this(context, null);
	}

	public AmountEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		Editable etext = this.getText();
	    Selection.setSelection(etext, etext.length());
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text_size));
		this.setBackground(getResources().getDrawable(R.drawable.semi_rounded_left_rect));
		
		this.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		this.setClickable(true);
		
		// Caps the text at 9+2 = 11 characters.
		this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9+2)});
		this.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		this.textWatcher = new TextWatcher() {
			// The last text the watcher accepted, against which each edit is judged; it starts as
			// zero formatted in the wallet's current currency.
			private String previousText = 
				Amount.formatAmount(0, WalletManager.getInstance().getCurrentCurrency(), false);
			// Set only by onTextChanged, so afterTextChanged reworks the text only when an edit
			// was recorded.
			private boolean changed = false;
			private RelativeSizeSpan span = null;
			private SpannableString spannable = null;
			
			@Override
			public void afterTextChanged(Editable s) {
				logger.trace("afterTextChanged: {} - {}", span, spannable);
				if(changed) {
					
					// Unregistered during the rewrite so the setText calls below do not re-enter
					// this watcher; it is added back once the text is settled.
					removeTextChangedListener(this);
					
					logger.trace("before: {} - after: {}", previousText, s.toString());
					// True when the edit is neither an append nor a deletion from the end, that is
					// when the shorter of the old and new texts is not a prefix of the longer one.
					if(		(s.toString().length() > previousText.length() && 
							 !s.toString().substring(0, previousText.length()).equals(previousText)) ||
							(s.toString().length() < previousText.length() && 
							 !previousText.substring(0, s.toString().length()).equals(s.toString()))
							
					  ) {
						
						// the edited part is moved to the end of the text
						logger.trace("Attempted to insert character at wrong index");
						
						// For example, with previous text "0.00", typing 7 at index 1 gives
						// "07.00" with span 1..2, so "7" is cut out, leaving "0.00", and is
						// appended to give "0.007".
						int start = spannable.getSpanStart(span);
						int end = spannable.getSpanEnd(span);
						logger.trace("markers: {} -> {}", start, end);
						logger.trace("before: {}", s.toString());
						CharSequence sub = s.subSequence(start, end);
						logger.trace("sub: {}", sub);
						s.delete(start, end);
						logger.trace("current: {}", s.toString());
						s.insert(s.length(), sub);
						logger.trace("after: {}", s.toString());
					}
					if(!s.toString().equals(previousText)) {
						Currency c;
						if(currencySelector == null) {
						   c = WalletManager.getInstance().getCurrentCurrency();
						} else {
							c = currencySelector.getCurrency();
						}
						// Clearing the field entirely resets it to the formatted zero.
						final String COMPLETE_EMPTY_STR = Amount.formatAmount(0, c, false);
						
						if(s.length() == 0) {
							setText(COMPLETE_EMPTY_STR);
							previousText = COMPLETE_EMPTY_STR;
						} else {
							String qualifiedString = s.toString();
							// The separator is removed first, so the digits reach
							// formatAmountString as one string wherever the separator had been.
							if(c.getDecimalPlaces() > 0) {
								qualifiedString = qualifiedString.replace(c.getDecimalSeparator(), "");
							}
							previousText = Amount.formatAmountString(qualifiedString, c, false);
						}						
					} 	
					logger.trace("Will set text to: {}", previousText);
					// The accepted text is written back even when unchanged, and the cursor goes
					// to the end so the next keystroke appends.
					setText(previousText);
					setSelection(previousText.length());
					addTextChangedListener(this);

					// Clears the recorded range and the flag so the next edit starts fresh.
					spannable.removeSpan(span);
					spannable = null;
					span = null;
					changed = false;
				} else {
					logger.debug("Already called for this modification");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				logger.trace("beforeTextChanged: nothing to do");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				logger.trace("onTextChanged: setting Span and Spannable - {},{} - {}", start, count, before);
				span = new RelativeSizeSpan(1f);
				spannable = new SpannableString(s);
				// Marks the count characters inserted at start in a copy of the text, so
				// afterTextChanged can locate them.
				spannable.setSpan(span, start, start + count, Spanned.SPAN_COMPOSING);
				changed = true;
			}
			
		};
		
		attachWatcher();
		
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				logger.trace("Focus changed: {}",hasFocus);
				if(hasFocus) {
					
					EditText val = (EditText)v;
					val.setSelection(val.getText().length());		//move the cursor to the end of the content	
				}
			}
		});
		
	}
	
	public void detachWatcher() {
		removeTextChangedListener(textWatcher);
	}
	
	/**
	 * Removing first keeps the watcher registered at most once, however often this is called.
	 */
	public void attachWatcher() {
		detachWatcher();
		addTextChangedListener(textWatcher);
	}
	
	/**
	 * Resets the text to zero in the active currency, choosing the currency the same way as the
	 * watcher.
	 */
	public void refreshText() {
		Currency c;
		if(currencySelector == null) {
		   c = WalletManager.getInstance().getCurrentCurrency();
		} else {
			c = currencySelector.getCurrency();
		}
		setText(Amount.formatAmount(0, c, false));
	}

	/**
	 * Changing the currency source also resets the amount, so the text never keeps a format from
	 * the previous currency.
	 */
	public void setCurrencySelector(CurrencySwitcher currencySelector) {
		this.currencySelector = currencySelector;
		refreshText();
	}
}
