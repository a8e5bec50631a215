package fr.vallaro.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Launches the specified intent's activity from the specified activity.
 * You just have to give the View to the setOnClickListener method.
 */
public class IntentClickListener implements android.view.View.OnClickListener {
	private Intent intent = null;
	private Activity activity = null;
	/**
	 * The default is true, so the two-argument constructor always finishes the activity.
	 */
	private boolean finishAfterLaunch = true;
	
	/**
	 * Launches the specified intent from the specified activity.
	 * Kills the activity once the click is detected.
	 * @param a the activity to kill
	 * @param i the intent to launch
	 */
	public IntentClickListener(Activity a, Intent i) {
		this(a, i, true);
	}
	
	public IntentClickListener(Activity a, Intent i, boolean finishAfterLaunch) {
		this.activity = a;
		this.intent = i;
		this.finishAfterLaunch = finishAfterLaunch;
	}
	
	public void setFinishAfterLaunch(boolean f) {
		this.finishAfterLaunch = f;
	}
	
	@Override
	public void onClick(View v) {
		// With a null intent, the activity is still finished when finishAfterLaunch is set, which
		// makes this a close button.
		if(this.intent != null) {
			activity.startActivity(this.intent);
		}
		if(finishAfterLaunch) {
			this.activity.finish();
		}
	}
}
