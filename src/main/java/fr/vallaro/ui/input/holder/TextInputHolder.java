/*
 * Binds a text-like input to an EditText inside a TextInputLayout. The keyboard is chosen from the
 * input's type, and each edit is written back into the input. The holder is its own TextWatcher:
 * render detaches it while it loads the new input's type and value, then reattaches it, so only
 * later changes reach the input through afterTextChanged. Errors are shown through the layout's
 * error text.
 */
package fr.vallaro.ui.input.holder;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.input.InputCollectionAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class TextInputHolder extends InputHolder implements TextWatcher {

	private static Logger log = LoggerFactory.getLogger(InputCollectionAdapter.class);

	private TextView labelView = null;
	private TextInputLayout inputLayout = null;
	private EditText editText = null;


	public TextInputHolder(View view) {
		super(view);
		editText = (EditText) view.findViewById(R.id.input_text_edittext);
		inputLayout = (TextInputLayout) view.findViewById(R.id.input_text_wrapper);
		labelView = (TextView) view.findViewById(R.id.input_text_label);
	}

	protected void render() {
		log.trace("Text input View initializing");

		showError(null);

		// Detached first so that setting the type and text below does not fire afterTextChanged
		// and push the loaded value back into the input.
		editText.removeTextChangedListener(this);
		switch(input.getType()) {
			case "TEXT":
			// Unknown types fall through to plain text, like TEXT.
			default:
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case "PASSWORD":
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case "PINCODE":
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				break;
			case "EMAIL":
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case "PHONE":
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case "INT":
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case "NUMBER":
			case "FLOAT":
			case "PERCENT":
				// The decimal and signed flags allow input such as -12.5 for these three types.
				editText.setInputType(
						InputType.TYPE_CLASS_NUMBER |
						InputType.TYPE_NUMBER_FLAG_DECIMAL |
						InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;

		}

		// Do the label
		StringBuilder labelText = new StringBuilder(input.getLabel());
		if(input.isRequired()) {
			labelText.append(" *");
		}
		labelView.setText(labelText);
		labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

		//Do the hint
		inputLayout.setHint(input.getDefaultValue());

		//Do the input value
		String value = input.getValue();
		log.trace("Text input View initializing: {} setting value: {}", input.getKey(), value);
		if(value != null) {
			editText.setText(value);
		} else {
			// A null value is shown as an empty field.
			editText.setText("");
		}

		//Do the enabled flag
		inputLayout.setEnabled(!input.isDisabled());

		// Reattached only after the value is set, so from here on each change is written to the
		// input.
		editText.addTextChangedListener(this);

		//Do the next action button
		if(editable) {
			// An editable holder gets a Done key on the keyboard; any other gets Next.
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}

	protected String readValue() {
		return editText.getText().toString();
	}

	public void showError(String error) {
		if(error == null) {
			// Turning the error off hides any error text left from an earlier call.
			inputLayout.setErrorEnabled(false);
		} else {
			inputLayout.setErrorEnabled(true);
			inputLayout.setError(error);
		}
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		//Nothing here
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		//Nothing here
	}

	@Override
	public void afterTextChanged(Editable editable) {
        if(input != null) {
			log.trace("Text input changed: {} setting value: {}", input.getKey(), readValue());
        	input.setValue(readValue());
        }
	}
}
