/*
 * Shows only the label of an input collection; the holder holds no value of its own and shows no
 * errors.
 */
package fr.vallaro.ui.input.holder;

import android.view.View;
import android.widget.TextView;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.input.InputCollectionAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class InputCollectionHolder extends InputHolder {

	private static Logger log = LoggerFactory.getLogger(InputCollectionAdapter.class);

	public InputCollectionHolder(View view) {
		super(view);
	}

	protected void render() {
		log.trace("Input Collection View initializing");

		// Do the label
		TextView labelView = (TextView) itemView.findViewById(R.id.input_collection_label);
		// A layout without the label view is logged as a warning instead of failing.
		if(labelView != null) {
			labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));
			labelView.setText(input.getLabel());
		} else {
			log.warn("No Label inside Input collection view");
		}
	}

	@Override
	protected String readValue() {
		// Returning null means a commit from bind sets the collection input's value to null.
		return null;
	}

	@Override
	public void showError(String error) {
	}
}
