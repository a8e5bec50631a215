/*
 * Binds a select input to a SelectInputView. The constructor registers the holder with the view as
 * its watcher. render loads the options and the stored value, and each selection change is written
 * back into the input.
 */
package fr.vallaro.ui.input.holder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.payment.input.SelectInput;

import fr.vallaro.ui.inputs.views.SelectInputView;

import vallaro.mwallet.app.pepele.R;

public class SelectInputHolder extends InputHolder implements AdapterView.OnItemSelectedListener{

	private TextView selectLabel = null;

	public SelectInputHolder(View view) {
		super(view);
		selectLabel = (TextView) view.findViewById(R.id.input_select_label);
		((SelectInputView) view).setWatcher(this);
	}

	protected void render() {
		//Do the input value
		StringBuilder labelText = new StringBuilder(input.getLabel());
		if(input.isRequired()) {
			labelText.append(" *");
		}
		selectLabel.setText(labelText);
		if(input instanceof SelectInput) {
			SelectInput select = (SelectInput) input;
			SelectInputView selectView = (SelectInputView) itemView;
			selectView.setPossibleValues(select.getOptions());
			// Options are loaded before the stored value is passed in for selection.
			selectView.setSelectedValue(select.getValue());
		}
	}

	protected String readValue() {
		// Assumes the row view is a SelectInputView; otherwise the cast throws.
		return ((SelectInputView) itemView).getSelectedValue();
	}

	public void showError(String error) {

	}


	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		input.setValue(readValue());
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		if(input != null) {
			// Clearing the selection clears the input's value to null.
			input.setValue(null);
		}
	}
}
