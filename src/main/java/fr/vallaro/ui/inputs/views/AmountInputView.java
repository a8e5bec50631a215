package fr.vallaro.ui.inputs.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recipient.AppUtils;

import fr.vallaro.ui.AmountEditText;
import fr.vallaro.ui.widget.CurrencySwitcher;
import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Amount entry row: an amount field taking 70% of the width beside a currency switcher taking 30%,
 * kept in step so the field reformats when the currency changes.
 */
public class AmountInputView extends LinearLayout implements CurrencySwitcher.CurrencyListener {
	
	/* Static */
	private static Logger logger = LoggerFactory.getLogger(AmountInputView.class);
	
	/* Fields*/
	private AmountEditText amountField;
	private CurrencySwitcher currencySelector;
	
	
	public AmountInputView(Context context) {
		this(context,null);
	}
	
	public AmountInputView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public AmountInputView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		//Configuration of the amount
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, 
				ViewGroup.LayoutParams.MATCH_PARENT
				);
		// Width 0 with weights 0.7/0.3 lets the weights alone split the horizontal space.
		params.weight = 0.7f;
		this.amountField = new AmountEditText(context);
		// A generated id lets the field's state be saved and restored by the framework, which
		// needs a view id.
		this.amountField.setId(AppUtils.generateViewId());
		this.amountField.setLayoutParams(params);		
		addView(this.amountField);
		
		//Configuration of the currency
		params = new LinearLayout.LayoutParams(
				0, 
				ViewGroup.LayoutParams.MATCH_PARENT
				);
		params.weight = 0.3f;		
		this.currencySelector = new CurrencySwitcher(context);
		this.currencySelector.setLayoutParams(params);
		addView(this.currencySelector);
		
		//Configure the behavior of field when currency change
		this.currencySelector.addListener(this);
		
	}
	
	
	/**
	 * A currency has been changed, refresh the value
	 */
	@Override
	public void onCurrencyChanged(Currency currency){
		logger.trace("Switching currency: {}", currency.getCodeText());
		// The text is re-rendered for the new currency's format; the stored digits are not
		// converted.
		this.amountField.refreshText();
	}
	
	/**
	 * Display the amount.
	 * 
	 * @param amount Amount to display
	 * @param currency Currency to use for the display
	 */
	public void displayAmount(final Long amount,final Currency currency) {
		this.amountField.setText(
				Amount.formatAmount(amount,currency,false)
		);
	}
	
	
	/**
	 * Builds the allowed set keyed by numeric code in list order; two currencies with the same
	 * numeric code keep only the later one, at the first one's position.
	 */
	public void setCurrencies(List<Currency> currencies, String preselectedCurrencyCode){
		
		LinkedHashMap<Integer,Currency> allowedCurrencies = new LinkedHashMap<Integer, Currency>();
		for(Currency c : currencies){
			allowedCurrencies.put(c.getNumericCode(), c);
		}
		
		this.currencySelector
			.setCurrencies(allowedCurrencies, preselectedCurrencyCode);
		
		// A null code leaves the switcher's own default selection in place.
		if(preselectedCurrencyCode != null){
			this.currencySelector.selectCurrency(preselectedCurrencyCode);
		}
		
		// The field reads the switcher to format its text, so it is wired only after the
		// currencies are set.
		this.amountField.setCurrencySelector(this.currencySelector);
		
	}
	
	/**
	 * Return the input as an amount
	 */
	public Amount getAmount(){
		return new Amount(
			getAmountIntegralValue(),
			getAmountValueCurrency()
		);
	}
	
	/**
	 * @note Format the value as an amount
	 * @return Actual value as amount in integer.
	 */
	public Long getAmountIntegralValue(){
		// Parsing uses the currently selected currency, so the same text can give a different
		// integral value after a currency switch.
		return Amount.parseAmount(
				amountField.getText().toString(), 
				currencySelector.getCurrency()
				);
	}
	/**
	 * Wrapper to provide the formated amount as a String
	 */
	public String getAmountIntegralValueAsString(){
		// A null result from parsing becomes the string "null".
		return String.valueOf(getAmountIntegralValue()); 
	}
	
	public Currency getAmountValueCurrency(){
		return currencySelector.getCurrency();
	}
	
	
	/**
	 * Set the value displayed with actuel formatting.
	 * @param amount wanted
	 */
	public void setAmount(Long amount){
		// Formats with whatever currency is selected now; call after setCurrencies so one is set.
		displayAmount(amount, currencySelector.getCurrency());
	}
	
	/**
	 * Register a watcher for the content only
	 * @param watcher
	 */
	public void setContentWatcher(TextWatcher watcher){
		this.amountField.addTextChangedListener(watcher);
	}
	
	
	/**
	 * Set the currency to use for the input,
	 * @param currency
	 */
	public void setCurrency(Currency currency){
		this.currencySelector.selectCurrency(currency.getCodeText());
	}
	
	
	/**
	 * Set the specific action to execute when an action is received from the input soft keyboard.
	 * @param listener
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
		this.amountField.setOnEditorActionListener(listener);
	}
	
}
