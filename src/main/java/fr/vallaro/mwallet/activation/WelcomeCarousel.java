/*
 * Shows the welcome screen of the activation flow: a swipeable carousel with a page indicator in
 * the primary brand color, and a Start button that replaces this screen with ActivationActivity.
 * When TagConfig holds an activation code, a localized HTML text containing that code is shown
 * with clickable links. Otherwise that text view is hidden. An analytics event is logged each time
 * the screen is created.
 */
package fr.vallaro.mwallet.activation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.ActionBarActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.WelcomePagerAdapter;
import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class WelcomeCarousel extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature is requested before super.onCreate and setContentView, because window
        // features must be set before content is added.
        super.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_main);

        ViewPager pager = findViewById(R.id.welcome_carousel);
        pager.setAdapter(new WelcomePagerAdapter(this.getSupportFragmentManager()));

        CirclePageIndicator indicator = findViewById(R.id.welcome_carousel_page_indicator);
        // The indicator follows the pager's page changes. Its fill and stroke share the primary
        // color, so the current page is marked by the filled circle.
        indicator.setViewPager(pager);
        indicator.setPadding(0, (int) getResources().getDimension(R.dimen.homePagerIndicatorTopPadding), 0, 0);
        indicator.setRadius(getResources().getDimension(R.dimen.homePagerIndicatorRadius));
        indicator.setFillColor(TagConfig.getInstance().getPrimaryColorInt());
        indicator.setStrokeColor(TagConfig.getInstance().getPrimaryColorInt());

        Button button = findViewById(R.id.welcome_continue_button);
        button.setText(LocaleManager.getInstance().localize("button_welcome_start"));
        button.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
        ViewCompat.setBackgroundTintList(button, ColorStateLists.primaryEnabledColors());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivationActivity.class);
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so Back from
                // activation does not return here.
                finish();
            }
        });

        TextView externalLink = findViewById(R.id.welcome_external_link);

        if( TagConfig.getInstance().hasActivationCode() ) {
            // The localized welcome_url_text is a format string with one placeholder, filled with
            // the activation code and rendered as HTML. LinkMovementMethod makes its links respond
            // to taps.
            externalLink.setText(Html.fromHtml(String.format(LocaleManager.getInstance().localize("welcome_url_text"), TagConfig.getInstance().getActivationCode())));
            externalLink.setTypeface(Fonts.getRegularTypeface(this));
            externalLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            externalLink.setVisibility(View.GONE);
        }

        AppUtils.AnalyticsHelper.getInstance(this).logEvent("ActivationWelcome");
    }

}
