/*
 * Shows a file input's label and chosen file name, and lets the user start a camera capture for
 * it. When the holder commits, readValue hands back the encoded file content, not the file name.
 * setActivity must be called before the camera button is pressed, because the click handler starts
 * the capture from that activity.
 */
package fr.vallaro.ui.input.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.LocaleManager;
import app.payment.input.FileInput;

import fr.vallaro.mwallet.CameraCaptureActivity;
import fr.vallaro.ui.Fonts;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class FileInputHolder extends InputHolder {


	private static final Logger log = LoggerFactory.getLogger(FileInputHolder.class);

	private TextView labelView;
	private TextView descriptionView;
	private Button cameraButton;
	private Activity activity;

	public FileInputHolder(View view) {
		super(view);
		labelView = (TextView) view.findViewById(R.id.input_file_label);
		descriptionView = (TextView) view.findViewById(R.id.input_file_description);
		cameraButton = (Button) view.findViewById(R.id.input_file_take_from_camera);


	}

	@Override
	protected String readValue() {

		if(input instanceof FileInput) {

			FileInput file = (FileInput) input;
			try {
				return file.getEncodedContent(itemView.getContext());
			} catch (IOException e) {
				// An encoding failure is only logged. The method then returns null, so a commit
				// stores null in the input.
				log.error("Failed to encode the file: ", e);
			}
		}
		return null;
	}

	@Override
	protected void render() {
		StringBuilder labelText = new StringBuilder(input.getLabel());
		if(input.isRequired()) {
			labelText.append(" *");
		}
		labelView.setText(labelText);
		labelView.setTypeface(Fonts.getRegularTypeface(itemView.getContext()));

		if(input instanceof FileInput) {
			String value = ((FileInput)input).getFileName();
			if(value == null ) {
				// With no file chosen, the localized no_file_selected text is shown instead.
				value = LocaleManager.getInstance().localize("no_file_selected");
			}
			descriptionView.setText(value);
		}

        // The listener is replaced on every render and reads the input field only at click time,
        // so it sends the key and label of whichever input is bound then. The result comes back to
        // the activity's onActivityResult with request code 169.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent cameraIntent = new Intent(activity, CameraCaptureActivity.class);
				cameraIntent.putExtra("input_id", input.getKey());
				cameraIntent.putExtra("input_label", input.getLabel());
				activity.startActivityForResult(cameraIntent, 169);
            }
        });

	}

	@Override
	public void showError(String error) {

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
