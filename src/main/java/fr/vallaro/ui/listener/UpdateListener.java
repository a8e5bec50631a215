package fr.vallaro.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the store page of this application, for the update-required dialog's button. Without a
 * store application the page opens in the browser.
 */
public class UpdateListener implements DialogInterface.OnClickListener {
	private static Logger LOG = LoggerFactory.getLogger(UpdateListener.class);

	private Context context = null;

	public UpdateListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The page is always the one for the running package's own name.
		String packageName = context.getPackageName();
		try {
			// ActivityNotFoundException is thrown when no application handles the market scheme.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			LOG.debug("No store application, opening the store page in a browser");
			// This second start is not caught. Without a browser the exception reaches the
			// dialog's caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
