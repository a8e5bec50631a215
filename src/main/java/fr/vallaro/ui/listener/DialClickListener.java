package fr.vallaro.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Automatically puts the number passed in parameter in the TellPhone's default number entry.
 * You just have to give the View to the setOnClickListener method.
 */
public class DialClickListener implements View.OnClickListener {
	private static Logger LOG = LoggerFactory.getLogger(DialClickListener.class);

	private Context context = null;
	private String phone = null;
	
	public DialClickListener(Context ctx, String p) {
		this.phone = p;
		this.context = ctx;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The number is trimmed to remove surrounding whitespace. A null phone throws when
		// clicked. This opens the dialer without placing a call, so no call permission is needed.
		intent.setData(Uri.parse("tel:"+this.phone.trim()));
		context.startActivity(intent);
	}
}
