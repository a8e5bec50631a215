/*
 * Static helpers that set up a title bar found by id inside the given activity: a help button, an
 * icon loaded from a configured URL, and the title text. Colours and the icon address come from
 * the TagConfig singleton, and the bold face comes from Fonts. Each helper works on its own;
 * showTitleIcon and setTitleText do nothing when their view is absent from the layout, while
 * showHelpIcon requires its button to exist.
 */
package fr.vallaro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.config.TagConfig;

import fr.vallaro.mwallet.Home;

import vallaro.mwallet.app.pepele.R;

public class TitleBar {

    public static void showHelpIcon(Activity activity, int resId, View.OnClickListener callback) {
        ImageButton helpIconView = (ImageButton)activity.findViewById(R.id.titleBarHelpIcon);
        // A button is shown only with a real resource id and a callback; passing -1 or a null
        // callback hides it instead.
        if ((resId != -1) && (callback != null)) {
            helpIconView.setVisibility(View.VISIBLE);
            helpIconView.setImageResource(resId);
            helpIconView.setOnClickListener(callback);

            // Tint icon
            Drawable drawable = DrawableCompat.wrap(helpIconView.getDrawable());
            // mutate keeps the tint from reaching other drawables loaded from the same icon
            // resource.
            drawable = drawable.mutate();
            DrawableCompat.setTint(drawable, TagConfig.getInstance().getSecondaryColorInt());
        }
        else {
            helpIconView.setVisibility(View.GONE);
        }
    }

    public static void showTitleIcon(Activity activity) {
        ImageView iconView = (ImageView)activity.findViewById(R.id.titleBarIcon);
        String imagePath = TagConfig.getInstance().getIconUrl();

        // When no icon URL is configured, the icon view is left as the layout defines it.
        if (imagePath != null) {
            if (iconView != null) {
                // fetch image
                RequestCreator requestBuilder = Picasso.with(activity).load(imagePath);
                // The bundled app icon is shown while the remote image loads.
                requestBuilder.placeholder(R.mipmap.mwallet_icon);
                requestBuilder.into(iconView);

                // go back to home when pressed, once a private key is set
                iconView.setOnClickListener((view) -> {
                    // When a key is present, Home is started and this activity is finished, so
                    // pressing back from Home does not return here.
                    if (!"".equals(TagConfig.getInstance().getPrivateKey())) {
                        // show home view
                        Intent intent = new Intent();
                        intent.setClass(activity, Home.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        }
    }

    public static void setTitleText(Activity activity, String text) {
        TextView title = (TextView)activity.findViewById(R.id.titleBarText);
        if (title != null) {
            // Tint text
            title.setTextColor(TagConfig.getInstance().getSecondaryColorInt());

            // Apply bold font
            title.setTypeface(Fonts.getBoldTypeface(activity));

            // Apply text
            int cut = 15;
            // Titles longer than cut characters get the smaller size: a 16-character title uses
            // large_text_size, a 15-character one uses xlarge_text_size. getDimension returns
            // pixels, which is why COMPLEX_UNIT_PX is used below.
            float textSize = (text.length() > cut) ? (float)activity.getResources().getDimension(R.dimen.large_text_size): (float) activity.getResources().getDimension(R.dimen.xlarge_text_size);
            title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
            title.setText(text);
        }
    }

    /**
     * Callback that receives a chosen title as a string.
     */
    public interface TitleCallback {
        public void onSelected(String title);
    }
}
