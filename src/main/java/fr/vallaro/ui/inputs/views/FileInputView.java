/*
 * Shows the inflated file-input layout, whose camera button is disabled on devices without a
 * camera and labelled from the localized string table. Focus requests hide the soft keyboard
 * instead of focusing a field.
 */
package fr.vallaro.ui.inputs.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.config.LocaleManager;

import vallaro.mwallet.app.pepele.R;

public class FileInputView extends RelativeLayout {
	
	public FileInputView(Context context) {
		this(context, null);
	}
	
	public FileInputView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public FileInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		RelativeLayout.inflate(getContext(), R.layout.input_file_layout, this);
		Button b = (Button) findViewById(R.id.input_file_take_from_camera);
		// Only greys the button out; it stays visible so the layout does not change.
		if(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			//No camera feature, disable
			b.setEnabled(false);
		}
		
		// Set text from labelization
		b.setText(LocaleManager.getInstance().localize("button_take_picture"));
	}
	
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returning true reports focus as handled while the keyboard is dismissed, since this
		// input has no text field.
		if(imm != null){
			imm.hideSoftInputFromWindow(getWindowToken(),0);	
		}
		
		return true;
	}

}
