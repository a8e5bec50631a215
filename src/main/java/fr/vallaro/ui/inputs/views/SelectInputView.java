/*
 * Labelled selection input whose spinner lists key/label pairs and opens its choices in an
 * AlertDialog instead of a dropdown. SelectOptions holds the keys, labels and the adapter that
 * shares the labels list, so the spinner, the dialog and key lookups all use one index order.
 * setPossibleValues fills the options, setSelectedValue and getSelectedValue map keys to
 * positions, and a selection mode must be chosen before getSelectedValue or getSelectedValues will
 * run without throwing.
 */
package fr.vallaro.ui.inputs.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.payment.input.SelectInput;

import fr.vallaro.ui.Fonts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class SelectInputView extends RelativeLayout {
	
	/* Internal Static */
	private static final Logger logger = LoggerFactory.getLogger(SelectInput.class);
	
	/* Fields */
	private TextView labelView = null;

	// Spinner showing its choices in a dialog
	private DropdownSpinner spinner = null;
	
	//This is used to hold data
	private SelectOptions options = null;
	
	
	public SelectInputView(Context context) {
		this(context,null);
	}
	
	public SelectInputView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public SelectInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		RelativeLayout.inflate(getContext(), R.layout.input_select_dialog_layout, this);
		
		labelView = (TextView) findViewById(R.id.input_select_label);
		labelView.setTypeface(
			Fonts.getRegularTypeface(getContext())
		);
		
		FrameLayout spinnerWrapper = (FrameLayout) findViewById(R.id.input_select_spinner_wrapper);
		
		options = new SelectOptions(getContext());
		// Built before the adapter is attached because the spinner needs the options to build its
		// dialog.
		spinner = new DropdownSpinner(getContext(), options);
		spinner.setAdapter(options.getAdapter());
		
    	LayoutParams params = new LayoutParams(
    		LayoutParams.MATCH_PARENT,
    		LayoutParams.WRAP_CONTENT
    	);
    	
		params.setMargins(
			getResources().getDimensionPixelSize(R.dimen.small_margin),
			getResources().getDimensionPixelSize(R.dimen.small_margin),
			getResources().getDimensionPixelSize(R.dimen.small_margin),
			getResources().getDimensionPixelSize(R.dimen.small_margin)
		);
		// Places the spinner below the label by id.
		params.addRule(RelativeLayout.BELOW,this.labelView.getId());
		spinner.setLayoutParams(params);
		
		spinner.setPadding(
			0,
			getResources().getDimensionPixelSize(R.dimen.medium_margin),
			0,
			getResources().getDimensionPixelSize(R.dimen.medium_margin)
		);
		
		spinnerWrapper.addView(spinner);

	}

	public void setMultipleSelection(){
		this.options.setSelectionMode(SelectOptions.MULTIPLE_SELECTION);
	}
	
	public void setSingleSelection(){
		this.options.setSelectionMode(SelectOptions.SINGLE_SELECTION);
	}
	
	public String getSelectedValue(){
		// The mode starts at 0, which matches neither constant, so this throws until
		// setSingleSelection has been called.
		if(options.getSelectionMode() != SelectOptions.SINGLE_SELECTION)
			throw new IllegalStateException("Wrong selection mode to use this method");
		
		// A position of -1 (nothing selected) yields null through getKey instead of an index
		// error.
		return options.getKey(spinner.getSelectedItemPosition());
	}
	
	public ArrayList<String> getSelectedValues(){
		if(options.getSelectionMode() != SelectOptions.MULTIPLE_SELECTION)
			throw new IllegalStateException("Wrong selection mode to use this method");
		ArrayList<String> results = null;
		return results;
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		logger.trace("Requested focus {} on SelectInputView displaying: {}", direction, labelView.getText());
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Dismisses the keyboard since choices are made in a dialog, and returns true so the focus
		// request counts as handled.
		imm.hideSoftInputFromWindow(getWindowToken(),0);
		return true;
	}
	
	public void setPossibleValues(LinkedHashMap<String, String> values){
		// Replaces every earlier option; the map's order fixes the positions used for selection.
		options.setOptions(values);
	}
	
	public void setSelectedValue(String keyToSet){
		// A key not in the options gives index -1, which is passed as-is to setSelection.
		spinner.setSelection(options.indexOfKey(keyToSet));
	}
	
	public void setWatcher(AdapterView.OnItemSelectedListener watcher){
		spinner.setOnItemSelectedListener(watcher);
	}
	
	
	/**
	 * Spinner that shows its options in an alert dialog, with single or multiple choice
	 */
	public static class DropdownSpinner extends AppCompatSpinner {
		
		private SelectOptions options = null;
		
		public DropdownSpinner(Context context, SelectOptions options) {
			// MODE_DIALOG, though performClick below builds its own dialog rather than the
			// spinner's built-in one.
			super(context, android.widget.Spinner.MODE_DIALOG);
			this.options = options;
		}
		
		@Override
		public boolean performClick() {
			
			AlertDialog.Builder builder;
			List<String> items = this.options.getValues();
			
			// Any mode other than multiple, including the default 0, shows the single-choice list.
			if(this.options.getSelectionMode() != SelectOptions.MULTIPLE_SELECTION){
				builder = new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(
					items.toArray(new CharSequence[items.size()]), // Items to display
					getSelectedItemPosition(), // Built-in selection
					new DialogInterface.OnClickListener() { // Listener
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting the selection fires any OnItemSelectedListener set through
							// setWatcher, then the dialog closes.
							DropdownSpinner.this.setSelection(which);
							dialog.dismiss();
						}
				}
			);
		}else{
			builder = new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(
					items.toArray(new CharSequence[items.size()]),
					null,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
					}
				});
		}
		
		builder.show();
		
		// Returning true marks the click as handled, so the base spinner's own popup is not
		// opened.
		return true;
		}
	}

	
	/** 
	 * Class that handle the selectable options
	 */
	public static class SelectOptions {
		
		/**
		 * 0 means no mode chosen yet; SINGLE_SELECTION and MULTIPLE_SELECTION are the only values
		 * the callers set.
		 */
		private int selectionMode = 0;
		private static final int SINGLE_SELECTION = 2;
		private static final int MULTIPLE_SELECTION = 1;
		/**
		 * Backing list of the adapter, so clearing and refilling it in setOptions changes what the
		 * spinner shows once notified.
		 */
		private List<String> labels = new ArrayList<String>();
		/**
		 * Same index order as labels: keys.get(i) is the key of the label shown at position i.
		 */
		private List<String> keys = new ArrayList<String>();
		private Map<String,String> valuesByKey;
		private ArrayAdapter<String> adapter;
		
		public SelectOptions(Context context){
			// Bound to the labels list itself, so setOptions must change that list in place and
			// never swap it for a new one.
			adapter = new ArrayAdapter<String>(
				context,
				android.R.layout.simple_spinner_item,
				labels
			);
		}

		public SpinnerAdapter getAdapter(){
			return this.adapter;
		}
		
		public List<String> getValues(){
			return labels;
		}
		
		public int getSelectionMode(){
			return selectionMode;
		}
		
		public String getKey(int position){
			if(position >= 0)
				return this.keys.get(position);
			else
				return null;
		}
		
		public int indexOfKey(String keyText){
			return this.keys.indexOf(keyText);
		}
		
		public void setSelectionMode(int selectionMode){
			this.selectionMode = selectionMode;
		}
		
		public void setOptions(LinkedHashMap<String, String> values){
			labels.clear();
			keys.clear();
			// Copies the map so later changes by the caller do not affect the options.
			valuesByKey = new LinkedHashMap<String, String>(values);
			// Walking a LinkedHashMap keeps insertion order, so {"a":"Apple","b":"Pear"} gives
			// keys [a, b] and labels [Apple, Pear].
			for(String key : valuesByKey.keySet()){
				keys.add(key);
				labels.add(valuesByKey.get(key));
			}
			// Required after changing labels so the spinner redraws with the new items.
			this.adapter.notifyDataSetChanged();
		}
		
	}
	
}
