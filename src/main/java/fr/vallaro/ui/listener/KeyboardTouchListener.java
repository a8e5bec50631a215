package fr.vallaro.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.vallaro.ui.util.ViewFades;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>onTouch event listener for keyboard keys: the key fades while it is pressed (down / move) and
 * remembers which key was pressed.
 * <p>When the touch is released on the same key, the key's text is sent to the bound EditText.
 * <p>Any other action resets the key to its normal state.
 */
public class KeyboardTouchListener implements View.OnTouchListener {

	private EditText editText;
	private static Logger LOG = LoggerFactory.getLogger(KeyboardTouchListener.class);
	private String text = "";
	private int pressedId;

	public KeyboardTouchListener(EditText editText) {
        this.editText = editText;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v instanceof TextView) {
			// The key's text is read again on every event, so it always matches the view being
			// touched.
			text = ((TextView)v).getText().toString();
		} else {
			LOG.warn("No text to get");
			text = "";
		}

		LOG.trace("keyboard text={} binding={}",text, editText);
		
		// Down (select)
		if((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
			LOG.trace("({}) layout down={}", event.getAction(), v.getId());
			ViewFades.setViewAlpha(v, 0.5f);
			// The key is remembered so that UP only types when it ends on the key that was
			// pressed.
			pressedId = v.getId();
			return true;
		// Up (validate)
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			LOG.trace("({}) layout up={} pressed={}", event.getAction(), v.getId(), pressedId);
			ViewFades.setViewAlpha(v, 1);
			if((pressedId == v.getId()) && (editText != null)) {
				// "X" replaces the whole field instead of being appended.
				if("X".equals(text)) {
					editText.setText("X");
					return true;
				}
				editText.append(text);
			}
			// Every event is consumed, so any click listener on the key never fires.
			return true;
		}
		
		// Reinit
		LOG.trace("layout reinit");
		ViewFades.setViewAlpha(v, 1);
		// Setting pressedId to -1 cancels the press, so a later UP without a fresh DOWN or MOVE
		// types nothing, provided no view has the id -1.
		pressedId = -1;
		
		return true;
	}
}
