/*
 * Base activity that styles the support action bar for activities extending it, using the app icon
 * as logo and a background tinted with the configured primary colour.
 */
package fr.vallaro.mwallet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.config.TagConfig;

import fr.vallaro.ui.util.UiUtils;

import vallaro.mwallet.app.pepele.R;

public class ActionBarActivity extends AppCompatActivity {

    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // The bar is null when the theme has no action bar, so subclasses reading the protected
        // field must check it too.
        if (actionBar!=null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.mipmap.mwallet_icon);
            Drawable background = getResources().getDrawable(R.drawable.color_background);
            actionBar.setBackgroundDrawable(UiUtils.tintDrawable(background, TagConfig.getInstance().getPrimaryColorInt()));
        }
    }
}
