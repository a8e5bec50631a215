/*
 * Opens a map app through a geo: URI that queries the stored coordinates.
 */
package fr.vallaro.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapClickListener implements View.OnClickListener {
    private static Logger LOG = LoggerFactory.getLogger(MapClickListener.class);

	private double latitude = 0;
	private double longitude = 0;
    private String label = null;
	
	public MapClickListener(String label, double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
        this.label = label;
	}
	
	@Override
	public void onClick(View v) {
		// For label "Shop" at 48.85, 2.35 the URI is geo:0,0?q=48.85,2.35(Shop); a null label
		// drops the parenthesised part.
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+latitude+","+longitude+(label == null ? "" : ("("+label+")"))));
		// The new-task flag lets the activity start from the view's context, which need not be an
		// activity.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		v.getContext().startActivity(in);
	}
}
