/*
 * Launch splash screen. onCreate prepares crash handling, the security provider, configuration,
 * locale and the image loader. Every onResume then runs the root check, then the Play Services
 * check, and finally schedules the move to LocaleDownloadActivity. A rooted device or missing Play
 * Services ends at a dialog or a finish instead. The notification token is requested in parallel
 * and does not delay the transition.
 */
package fr.vallaro.mwallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.scottyab.rootbeer.RootBeer;
import com.squareup.picasso.Picasso;

import app.recipient.AppUtils;
import app.recipient.CrashHandler;

import app.config.TagConfig;
import app.config.LocaleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class MainSplashScreen extends Activity
{
    private static Logger log = LoggerFactory.getLogger(MainSplashScreen.class);

    /**
     * The flow continues only when Play Services are available. The Firebase token lookup is
     * asynchronous, and proceedAfterSplash is called right after the listener is registered, so
     * the next screen can open before the token arrives.
     */
    private void checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainSplashScreen.this);
        if ( resultCode == ConnectionResult.SUCCESS )
        {
            // Get notification token
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
            {
                @Override
                public void onComplete(Task<InstanceIdResult> task)
                {
                    try
                    {
                        final InstanceIdResult result = task.getResult();
                        if ( result != null )
                        {
                            log.trace("Notification token={}", result.getToken());
                            // The token is stored through setLastCountry. When the task fails,
                            // getResult throws RuntimeExecutionException; the message is logged to
                            // analytics and null is stored instead.
                            TagConfig.getInstance().setLastCountry(result.getToken());
                        }
                    }
                    catch (RuntimeExecutionException e)
                    {
                        log.warn("Unable to get the Firebase notification token");
                        AppUtils.AnalyticsHelper.getInstance(MainSplashScreen.this).logEvent(e.getMessage());
                        TagConfig.getInstance().setLastCountry(null);
                    }
                }
            });

            proceedAfterSplash();
        }
        else
        {
            // A user-resolvable problem shows Google's error dialog, and cancelling it finishes
            // the activity. Otherwise an analytics event is logged and the activity finishes at
            // once. Neither path calls proceedAfterSplash here.
            if ( apiAvailability.isUserResolvableError(resultCode) )
            {
                apiAvailability.getErrorDialog(MainSplashScreen.this, resultCode, 42,
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                MainSplashScreen.this.finish();
                            }
                        }).show();
            }
            else
            {
                AppUtils.AnalyticsHelper.getInstance(this).logEvent("google_api_not_available");
                MainSplashScreen.this.finish();
            }
        }
    }

    private void checkRootAndProceed()
    {
        final RootBeer rootBeer = new RootBeer(getApplicationContext());
        // Library logging is turned off before the root check, which runs first on every resume.
        rootBeer.setLogging(false);
        if ( rootBeer.isRooted() )
        {
            AppUtils.AnalyticsHelper.getInstance(this).logEvent("positive_root_check");

            // The dialog cannot be cancelled, so its OK button, which finishes, is the only way
            // out; a rooted device goes no further.
            new AlertDialog.Builder(this).setMessage(LocaleManager.getInstance().localize("positive_root_check_message"))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), new DialogInterface.OnClickListener()
                    {
                        /**
                         * Callback for click event on dialog button.
                         *
                         * @param dialog The dialog.
                         * @param which The button id.
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainSplashScreen.this.finish();
                        }
                    }).setCancelable(false).show();
        }
        else
        {
            checkPlayServices();
        }
    }

    /**
     * Waits 2000 ms on a background thread, then opens LocaleDownloadActivity and finishes. Every
     * onResume that passes both checks starts its own thread, so several threads can be sleeping
     * at the same time.
     */
    private void proceedAfterSplash()
    {
        // Finally, go to the next screen (LocaleDownloadActivity) after two seconds
        Thread splashTread = new Thread() {
            @Override
            public void run()
            {
                try
                {
                    sleep(2000);
                    // An earlier resume's thread may already have moved on
                    if (isFinishing()) return;

                    Intent i = new Intent(getBaseContext(), LocaleDownloadActivity.class);
                    startActivity(i);
                    finish();
                }
                catch (Exception ex)
                {
                    // Any exception, including an interrupted sleep, is only logged, and the
                    // splash screen then stays without moving on.
                    log.warn("Splash screen thread crashed", ex);
                }
            }
        };

        splashTread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Disabled title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set up content view
        setContentView(R.layout.splash_screen_layout);

        CrashHandler.install(getApplicationContext());

        try
        {
            // installIfNeeded updates the security provider through Play Services. Any failure is
            // logged, and startup continues with the existing HTTPS implementation.
            ProviderInstaller.installIfNeeded(this);
        }
        catch (Exception e)
        {
            log.error("Failed to securize the HTTPS implementation: ", e);
        }

        // Initialize app configuration
        TagConfig.getInstance().init(this.getApplicationContext());

        // Reset last authentication in config
        TagConfig.getInstance().resetLastAuthentication();

        // Initialized here because the root-check dialog in onResume localizes its text.
        LocaleManager.getInstance().initialize(this.getApplicationContext());

        // Set up the image loader
        Picasso.with(this)
                .setIndicatorsEnabled(false);
        Picasso.with(this)
                .setLoggingEnabled(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check root and Play Services again on each resume
        checkRootAndProceed();
    }
}
