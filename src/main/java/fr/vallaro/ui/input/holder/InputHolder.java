/*
 * Base holder that moves values between an Input and its row views: bind first commits the views
 * into the previous input, then renders the new one.
 */
package fr.vallaro.ui.input.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.payment.input.Input;

public abstract class InputHolder extends RecyclerView.ViewHolder {

	protected Input input = null;
	protected boolean editable = false;

	public InputHolder(View view) {
		super(view);
	}

	public void bind(Input input, boolean editable) {
		// Must run before input is replaced, or the old views' contents would be written into the
		// new input.
		commitValue();
		this.input = input;
		this.editable = editable;
		render();
	}

	protected abstract void render();
	protected abstract String readValue();
	public abstract void showError(String error);

	public void commitValue() {
		// There is nothing to commit on the first bind, when no input is held yet.
		if(this.input != null) {
			input.setValue(readValue());
		}
	}
}
