/*
 * Inflates the text-input layout full width and wrapped to its content height, then tints the
 * Material TextInputLayout wrapper with the app's enabled-state primary colours.
 */
package fr.vallaro.ui.inputs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;

import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class TextInputView extends LinearLayout {
	
	public TextInputView(Context context) {
		this(context,null);
	}
	
	public TextInputView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public TextInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LinearLayout.inflate(getContext(), R.layout.input_text_layout, this);
		// Set here so the view fills its parent's width even when created in code without layout
		// params.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				));
		
		TextInputLayout wrapper = (TextInputLayout) findViewById(R.id.input_text_wrapper);
	    // ViewCompat applies the tint list on older API levels as well, and the colour follows the
	    // wrapper's enabled state.
	    ViewCompat.setBackgroundTintList(
    		wrapper,
    		ColorStateLists.primaryEnabledColors()
		);
		
	}

}
