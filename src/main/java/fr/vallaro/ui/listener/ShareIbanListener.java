package fr.vallaro.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.recipient.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares a text (an IBAN, a ticket, a code...) through the system chooser and logs the given
 * analytics event. You just have to give the View to the setOnClickListener method.
 */
public class ShareIbanListener implements View.OnClickListener {
	private static Logger LOG = LoggerFactory.getLogger(ShareIbanListener.class);

	private String title = null;
	private String text = null;
	private String eventName = null;

	/**
	 * @param title the subject and chooser title; an empty title leaves both unset
	 * @param text the shared text
	 * @param eventName the analytics event logged on each click
	 */
	public ShareIbanListener(String title, String text, String eventName) {
		this.title = title;
		this.text = text;
		this.eventName = eventName;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		LOG.trace("Sharing text ({})", eventName);
		// Logged on every click, before the chooser opens, even if the user then cancels.
		AppUtils.AnalyticsHelper.getInstance(context).logEvent(eventName);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		String chooserTitle = null;
		// A null or empty title sets no subject and gives the chooser a null title.
		if (title != null && !title.isEmpty()) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			chooserTitle = title;
		}
		// With a null title, Intent.createChooser shows the system's default title.
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// NEW_TASK is needed because the view context may not be an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
