/*
 * Displays a receipt. The text passed in the "data" extra is shown in a monospaced font inside the
 * inflated ticket view while the device vibrates in a pattern. The title bar's help icon is turned
 * into a tinted share button that shares the same text. onStart animates the ticket each time the
 * screen becomes visible, and back always returns to Home.
 */
package fr.vallaro.mwallet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.config.TagConfig;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.ShareIbanListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class TicketActivity extends BaseActivity {

    private static Logger LOG = LoggerFactory.getLogger(TicketActivity.class);

    protected ImageView imageView;
    private LinearLayout layout;

    @Override
    public void onPageSelected(int index) {
        // Nothing to do here
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(getApplicationContext(), Home.class);
        // CLEAR_TOP brings back an existing Home from lower in the stack and drops the screens
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops when BaseActivity has already finished a restored instance.
        if (isFinishing()) return;

        // Inflated into bodyLayout; ticketGlobal is looked up afterwards and kept for the
        // animation in onStart.
        getLayoutInflater().inflate(R.layout.base_ticket_view, bodyLayout);
        layout = (LinearLayout) findViewById(R.id.ticketGlobal);
        final String sticketData = getIntent().getStringExtra("data");
        // Vibration is started on its own thread. In the pattern, values alternate between off and
        // on durations in milliseconds, and a repeat index of -1 plays it once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 300, 500, 300, 500, 300, 500};
                vib.vibrate(pattern, -1);
            }
        });
        t.start();

        TextView titleErrorText = (TextView) findViewById(R.id.ticketData);
        titleErrorText.setText(sticketData);
        titleErrorText.setTypeface(Fonts.getCourierTypeface(this));
        // Found through the activity, so the lookup covers the whole window and not just the
        // ticket view.
        imageView = (ImageView) findViewById(R.id.titleBarHelpIcon);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_24dp));
        // Wrapping and then mutating gives a drawable whose tint does not carry over to other uses
        // of the same resource.
        Drawable sDrawable2 = DrawableCompat.wrap(imageView.getDrawable()).mutate();
        DrawableCompat.setTint(sDrawable2, TagConfig.getInstance().getSecondaryColorInt());
        imageView.setImageDrawable(sDrawable2);
        imageView.setVisibility(View.VISIBLE);
        // The share listener gets the ticket text and a label built from the concrete class's
        // simple name.
        imageView.setOnClickListener(new ShareIbanListener("", sticketData, "Share" + getClass().getSimpleName()));
        TagConfig.getInstance().resetLastConnection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including returns to the screen, and relies on layout having been
        // set in onCreate.
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move);
        layout.startAnimation(anim);
        // Hides this activity's own progress bar, which BaseActivity created hidden.
        hideProgress();
    }
}
