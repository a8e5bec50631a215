/*
 * Binds a date or date-time input to a row with label, hint, date, time and error text views. The
 * constructor attaches one watcher to both the date and time views, and each change copies the
 * date view's text into the bound input, so the input follows the screen as it is edited. render
 * lays out the row from the input's label, required flag, type, value and disabled flag.
 */
package fr.vallaro.ui.input.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.payment.input.DateInput;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.inputs.views.DateTimeInputView;

import vallaro.mwallet.app.pepele.R;

public class DateInputHolder extends InputHolder {

	private TextView labelView = null;
	private TextView hintView = null;
	private TextView dateView = null;
	private TextView timeView = null;
	private TextView errorView = null;

	public DateInputHolder(View view) {
		super(view);
		labelView = (TextView) view.findViewById(R.id.input_date_time_label);
		dateView = (TextView) view.findViewById(R.id.input_date);
		timeView = (TextView) view.findViewById(R.id.input_time);
		hintView = (TextView) view.findViewById(R.id.input_date_hint);
		errorView = (TextView) view.findViewById(R.id.input_date_error);

		dateView.addTextChangedListener(dateWatcher);
		timeView.addTextChangedListener(dateWatcher);
	}

	protected void render() {
		// Do the label
		StringBuilder labelText = new StringBuilder(input.getLabel());
		if(input.isRequired()) {
			labelText.append(" *");
		}
		labelView.setText(labelText);
		labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
		// Clears any error left from the previously bound input, since RecyclerView reuses holders
		// for other rows.
		showError(null);

		switch(input.getType()) {
			case "DATE":
				// Assumes the input is a DateInput whenever the row view is a DateTimeInputView;
				// otherwise the cast throws.
				if(itemView instanceof DateTimeInputView) {
					((DateTimeInputView) itemView).setDateFormat(((DateInput)input).getFormat());
				}
				dateView.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the time slot's space in the layout.
				timeView.setVisibility(View.INVISIBLE);
				break;
			case "DATE_TIME":
			// Any type other than DATE, including unknown ones, shows both the date and the time.
			default:
				if(itemView instanceof DateTimeInputView) {
					((DateTimeInputView) itemView).setDateFormat(((DateInput)input).getFormat());
				}
				dateView.setVisibility(View.VISIBLE);
				timeView.setVisibility(View.VISIBLE);
				break;
		}

		String dateValue = input.getValue();
		// Null and empty values both show the hint in place of the date. Because the watcher is
		// already attached, clearing the texts here also writes the empty date text back into the
		// input.
		if(dateValue == null || "".equals(dateValue)) {
			dateView.setText("");
			timeView.setText("");
			hintView.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.INVISIBLE);
		} else {
			hintView.setVisibility(View.INVISIBLE);
			dateView.setText(input.getValue());
			timeView.setText("");
		}

		dateView.setEnabled(!input.isDisabled());
		timeView.setEnabled(!input.isDisabled());


	}

	protected String readValue() {
		// Time text is never included, so the value is the date text alone.
		return dateView.getText().toString();
	}

	public void showError(String error) {
		if(error == null) {
			errorView.setVisibility(View.GONE);
		} else {
			errorView.setText(error);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher dateWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if(input != null) {
				input.setValue(readValue());
			}
		}
	};
}
