package fr.vallaro.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the default mail application with the address passed in parameter as recipient.
 * You just have to give the View to the setOnClickListener method.
 */
public class EmailClickListener implements View.OnClickListener {
	private static Logger LOG = LoggerFactory.getLogger(EmailClickListener.class);

	private Context context = null;
	private String email = null;

	/**
	 * The context is kept and used later to start the mail application.
	 */
	public EmailClickListener(Context ctx, String e) {
		this.email = e;
		this.context = ctx;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The address must not be null: it is trimmed on every click.
		intent.setData(Uri.parse("mailto:" + this.email.trim()));
		context.startActivity(intent);
	}
}
