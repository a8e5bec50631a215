/*
 * Shows the symbol of the selected currency in a tinted badge, and moves to the next currency on
 * each click when there is more than one. The currencies are copied into an insertion-ordered map
 * keyed by integer. One iterator over the map's keys acts as the cursor: nextCurrency advances it
 * and wraps to the start, while selectCurrency leaves it just after the matched key. Every change
 * of selection goes through applySelected, which updates the label and notifies each registered
 * listener.
 */
package fr.vallaro.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.vallaro.ui.util.UiUtils;
import fr.valvaren.model.Currency;

import vallaro.mwallet.app.pepele.R;

public class CurrencySwitcher extends RelativeLayout {
	private static Logger LOG = LoggerFactory.getLogger(CurrencySwitcher.class);
	private TextView label;
	private LinkedHashMap<Integer, Currency> currencies;
	private Iterator<Integer> currencyIterator;
	private ArrayList<CurrencyListener> listeners;
	private Integer currentId;
	
	
	public CurrencySwitcher(Context context) {
		this(context, null);
	}
	
	public CurrencySwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CurrencySwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// reset runs first so the listener list exists before any addListener call.
		reset();
				
		this.setBackground(UiUtils.getTintedDrawable(this.getResources(), R.drawable.semi_rounded_right_rect, Color.parseColor("#B8B8B8")));
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text_size));
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		label.setLayoutParams(params);
		
		addView(label);
		
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With zero or one currency, clicks change nothing.
				if(hasMultipleCurrencies()){
					nextCurrency();
				}
			}
		});
	}
	
	private void reset(){
		currencies = null;
		currencyIterator = null;
		currentId = null;
		listeners = new ArrayList<>();
	}
	
	private void applySelected(){
		// Requires currentId to be a key of the map; every caller sets it just before calling.
		Currency c = currencies.get(currentId);
		LOG.trace("Switching to currency {}", c);
		label.setText(c.getSymbol());
		for(CurrencyListener l : listeners){
			l.onCurrencyChanged(c);
		}
	}
	
	public void addListener(CurrencyListener l){
		// A listener already in the list (by equals) is not added twice, so it is notified only
		// once per change.
		if(listeners.indexOf(l) < 0){
			listeners.add(l);
		}
	}
	
	public boolean hasMultipleCurrencies(){
		return currencies != null && currencies.size() > 1;
	}
	
	public void setCurrencies(LinkedHashMap<Integer, Currency> currencies, String defaultCurrencyAlphabeticalCode){
        Currency currencySelected = null;
		if(currencies != null && currencies.size() > 0){
			// Working on a copy keeps the order and the cursor independent of later changes to the
			// caller's map.
			this.currencies = new LinkedHashMap<>(currencies);
			this.currencyIterator = this.currencies.keySet().iterator();
            if(defaultCurrencyAlphabeticalCode != null) {
                // When a match is found, selectCurrency has already applied it and notified
                // listeners, so nextCurrency is skipped.
                currencySelected = selectCurrency(defaultCurrencyAlphabeticalCode);
            }
            // If the default code is missing or matches nothing, the first currency is selected. A
            // null or empty map clears the currencies and the current selection.
            if(currencySelected == null) {
                this.nextCurrency();
            }
		} else {
			this.currencies = null;
			this.currencyIterator = null;
			this.currentId = null;
		}
	}
	
	public Currency nextCurrency(){
		if(currencies != null){
			// Wrap example: with keys 978 then 840, after 840 hasNext is false, so a fresh
			// iterator yields 978 again.
			if(currencyIterator == null || !currencyIterator.hasNext()){
				currencyIterator = currencies.keySet().iterator();
			}
			if(currencyIterator.hasNext()){
				currentId = currencyIterator.next();
			}
			applySelected();
			return currencies.get(currentId);
		} else {
			LOG.warn("Tried to switch currency before setting any");
			return null;
		}
	}
	
	/**
	 * Must be called only after setCurrencies has stored a non-empty map, since it iterates the
	 * currencies field directly.
	 */
	public Currency selectCurrency(String alphaCode) {
        Currency c = null;
        // The loop stops at the first currency whose code text equals alphaCode; if nothing
        // matches, it returns null and the selection is unchanged.
        for(Iterator<Integer> i = currencies.keySet().iterator(); i.hasNext() && c == null;){
            c = currencies.get(i.next());
            if(c.getCodeText().equals(alphaCode)){
                // The loop's own iterator becomes the cursor, so the next click moves on from the
                // matched currency.
                currencyIterator = i;
                // applySelected looks this id up in the map, so this relies on each map key being
                // its currency's numeric code.
                currentId = c.getNumericCode();
                applySelected();
            } else {
                c = null;
            }
        }
        return c;
    }
	
	public Currency getCurrency(){
		// Returns null before any currency has been set, or after an empty map cleared the
		// selection.
		return currentId != null ? currencies.get(currentId) : null;
	}
	
	public interface CurrencyListener {
		void onCurrencyChanged(Currency c);
	}
}
