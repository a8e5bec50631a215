/*
 * Dims a view to half opacity while it is pressed or moved and restores full opacity on any other
 * action.
 */
package fr.vallaro.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import fr.vallaro.ui.util.ViewFades;

public class PressFadeTouchListener implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            ViewFades.setViewAlpha(v, 0.5f);
        } else {
            ViewFades.setViewAlpha(v, 1f);
        }
        // Returning false lets the view's own click handling still run.
        return false;
    }
}
