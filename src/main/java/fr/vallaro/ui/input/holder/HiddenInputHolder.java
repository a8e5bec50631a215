package fr.vallaro.ui.input.holder;

import android.view.View;
import android.widget.TextView;

public class HiddenInputHolder extends InputHolder {

	private TextView textView;

	public HiddenInputHolder(View view) {
		super(view);
		textView = (TextView) view;
		// The row stays hidden; the text set in render is never shown to the user.
		textView.setVisibility(View.GONE);
	}

	@Override
	protected String readValue() {
		// Hidden inputs are not edited here, so the current value is kept as is.
		return input.getValue();
	}

	@Override
	protected void render() {
		textView.setText(
			input.getType() +
				" - " + input.getKey() +
				" - " + input.getLabel() +
				" - " + input.getValue() +
				" - " + input.isRequired()
		);
	}

	@Override
	public void showError(String error) {

	}
}
