/*
 * Listens for payment tokens through ValvaRenDemodulator while an animated icon plays, then turns
 * each token heard into a PaymentOperation whose server response decides the next screen. onResume
 * either asks for the microphone permission or starts listening, and onPause, back and
 * onPageSelected stop it. Each start also launches a timeout thread that keeps the restart button
 * disabled for 15 seconds, then vibrates, enables the button and stops listening. A low-energy
 * error sets restartPending, and the next STOPPED status restarts listening if the activity is
 * still resumed. The operation's registry reference is kept in SessionInfo so PaymentConfirm and
 * PaymentPasscode can continue the same operation.
 */
package fr.vallaro.mwallet.payment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.recipient.AppUtils;
import app.config.SessionInfo;
import app.config.TagConfig;
import app.config.LocaleManager;
import app.location.PermissionHelper;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.util.UiUtils;
import fr.valvaren.operation.Operation;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.PaymentOperation;
import fr.valvaren.operation.exception.OperationException;
import fr.valvaren.request.ServerRequest;
import fr.valvaren.result.LabeledResult;
import fr.valvaren.result.Result;
import fr.valvaren.result.ValueResult;
import fr.valvaren.tools.demod.ValvaRenDemodulationCallback;
import fr.valvaren.tools.demod.ValvaRenDemodulator;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class Payment
        extends BaseActivity
        implements ValvaRenDemodulationCallback, Operation.Listener {

    private static Logger logger = LoggerFactory.getLogger(Payment.class);

    /**
     * Icon animation, or null when the icon's drawable is not an AnimatedVectorDrawableCompat and
     * the platform is below API 23; every use checks for null.
     */
    private Animatable animatable;

    private Button restartButton;

    /**
     * Set on the first request so that later resumes without the permission neither ask again nor
     * listen; onRequestPermissionsResult handles the answer.
     */
    private boolean permissionRequested = false;

    /**
     * True between onResume and onPause; onStatus restarts listening only while this is true.
     */
    private boolean resumed = false;

    private Handler handler;

    /**
     * Set by a low-energy error and consumed by onStatus when the demodulator reports stopped;
     * onPause clears it, so a stop reported while paused does not restart listening.
     */
    private boolean restartPending   = false;

    /**
     * Keeps the demodulator from being started twice and drives the icon loop: the
     * end-of-animation callbacks restart the drawable only while this is true.
     */
    private boolean demodulating     = false;

    /**
     * Countdown thread of the current listening session; stopDemodulation interrupts it, which
     * ends its sleep loop before the end-of-timeout steps.
     */
    private Thread timeoutThread;

    @Override
    public void onBackPressed() {
        // Back leaves for Home through onPageSelected, which also stops the demodulator first.
        onPageSelected(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToast(LocaleManager.getInstance().localize("paymenttitle"));

        // Inflate body content
        this.getLayoutInflater().inflate(R.layout.payment_layout, bodyLayout);

        final TextView message = (TextView) findViewById(R.id.payment_message);
        message.setText(LocaleManager.getInstance().localize("paymentmessage"));
        message.setTypeface(Fonts.getRegularTypeface(this));

        final ImageView icon = (ImageView) findViewById(R.id.payment_icon);
        icon.setColorFilter(TagConfig.getInstance().getPrimaryColorInt());

        // Main-looper handler through which the animation callbacks and the timeout thread reach
        // views from the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        final Drawable drawable = icon.getDrawable();

        Animatable currentAnimatable = null;

        // The compat drawable is checked first; on API 23 and up any other drawable is cast to the
        // platform AnimatedVectorDrawable. Both branches register an end callback that starts the
        // same drawable again, so the animation loops for as long as demodulating stays true.
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            final AnimatedVectorDrawableCompat compat = (AnimatedVectorDrawableCompat) drawable;

            compat.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    Payment.this.handler.post(() -> {
                        if(demodulating) {
                            compat.start();
                        }
                    });
                }
            });

            currentAnimatable = compat;
        } else if (Build.VERSION.SDK_INT >= 23) {
            final AnimatedVectorDrawable vectorDrawable = (AnimatedVectorDrawable) drawable;

            vectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    Payment.this.handler.post(() -> {
                        if(demodulating) {
                            vectorDrawable.start();
                        }
                    });
                }
            });

            currentAnimatable = vectorDrawable;
        }

        this.animatable = currentAnimatable;

        // Final copy of the field for use inside the click listener.
        final Animatable restartAnimation = this.animatable;

        this.restartButton = (Button) findViewById(R.id.payment_restart_button);
        // The button is disabled while the timeout thread counts down and enabled once the 15
        // seconds end, after which listening has stopped and this click starts it again.
        this.restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemodulation();
                if(restartAnimation != null) {
                    restartAnimation.start();
                }
            }
        });

        this.restartButton.setText(LocaleManager.getInstance().localize("button_restart"));
        this.restartButton.setTypeface(Fonts.getRegularTypeface(this));

        final Button cancelButton = (Button) findViewById(R.id.payment_cancel_button);
        cancelButton.setText(LocaleManager.getInstance().localize("button_cancel"));
        cancelButton.setTypeface(Fonts.getRegularTypeface(this));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any position leads Home, because onPageSelected does not read the value 2.
                onPageSelected(2);
            }
        });
    }

    @Override
    public void onDebug(String s) {
        logger.debug("NSDT debug message: {}", s);
    }

    @Override
    public void onError(final int code, final String message) {
        logger.error("error manager audio: code={} message={}", code, message);

        // Low energy (no token heard) is treated as recoverable: the demodulator is stopped and
        // restarted later from onStatus. Any other code sends the user back to Home.
        if(code == ValvaRenDemodulationCallback.ERROR_CODE_ENERGY) {
            this.stopDemodulation();
            this.restartPending    = true;
        } else {
            runOnUiThread((new AlertDialog
                    .Builder(Payment.this))
                    .setMessage(LocaleManager.getInstance().localize("audio_manager_open_failed_message"))
                    .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                        // go back to start page
                        Intent startIntent = new Intent();
                        // Home is started and this activity finished, so Payment does not stay on
                        // the back stack.
                        startIntent.setClass(getApplicationContext(), Home.class);
                        startActivity(startIntent);
                        finish();
                    })::show);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing restartPending means a STOPPED status that arrives while paused does not
        // restart listening; onResume starts it again on its own.
        this.resumed        = false;
        this.restartPending = false;

        this.stopDemodulation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the RECORD_AUDIO entry in the result arrays is examined.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                    // A denial shows a dialog whose OK leads Home; a grant starts listening here,
                    // since the earlier onResume found no permission and did not start it.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Show permission denied dialog
                        UiUtils.showPermissionDeniedDialog(Payment.this,
                                getString(R.string.microphone_permission_denied_dialog_message),
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent startIntent = new Intent(getApplicationContext(), Home.class);
                                        startActivity(startIntent);
                                        finish();
                                    }
                                });
                    } else {
                        startDemodulation();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;

        // Without the permission only the first resume asks; a later resume while still denied
        // does nothing.
        if(!PermissionHelper.hasRecordAudioPermission(this)) {
            if(!this.permissionRequested) {
                this.permissionRequested = true;
                PermissionHelper.requestRecordAudioPermission(this);
            }
        } else {
            this.startDemodulation();
        }
    }

    /**
     * Clears session data on every call, then starts the demodulator only if it is not already
     * running.
     */
    private void startDemodulation() {
        // Make sure session cache is clear before starting
        SessionInfo.clear();

        if(this.demodulating == false) {
            final int result = ValvaRenDemodulator.start(this);

            // A negative result from start leaves demodulating false and starts neither the
            // animation nor the timeout thread.
            if (result >= 0) {
                this.demodulating = true;

                if(this.animatable != null) {
                    this.animatable.start();
                }

                timeoutThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final long start = System.currentTimeMillis();
                        // 15 seconds convert to 15000 ms, so for a start of 1000 the target is
                        // 16000.
                        final long targetTimestamp = start + TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);
                        logger.warn("Timeout: {} -> {}", start, targetTimestamp);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The restart button stays disabled for the whole countdown.
                                restartButton.setEnabled(false);
                            }
                        });

                        // Polls every 100 ms; an interrupt from stopDemodulation returns at once,
                        // skipping the enable and vibration steps below.
                        while (System.currentTimeMillis() < targetTimestamp) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                logger.warn("Timeout thread interrupted: ", e);
                                return;
                            }
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reached only after the full 15 seconds: the button is enabled
                                // and the phone vibrates for 1500 ms, through VibrationEffect from
                                // Android O on and the older long-based call before it.
                                restartButton.setEnabled(true);

                                final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator != null) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        vibrator.vibrate(1500L);
                                    } else {
                                        vibrator.vibrate(VibrationEffect.createOneShot(1500L, VibrationEffect.DEFAULT_AMPLITUDE));
                                    }
                                }
                            }
                        });

                        // Listening ends when the countdown expires; the user must press restart
                        // to listen again.
                        stopDemodulation();
                    }
                });

                timeoutThread.start();
            }
        } else {
            logger.debug("Already demodulating");
        }
    }

    private void stopDemodulation() {
        // Does nothing when not demodulating, so pause, back, errors and timeouts can all call it
        // without checks.
        if(this.demodulating == true) {
            ValvaRenDemodulator.stop();
            this.timeoutThread.interrupt();
            this.demodulating = false;
        }
    }

    @Override
    public void onStatus(int status) {
        logger.debug("NSDT status: {}", status);

        // Once stopped, a pending restart from a low-energy error may go ahead, and only while
        // resumed.
        if(status == ValvaRenDemodulationCallback.STATUS_CODE_STOPPED) {
            if(this.resumed == true && this.restartPending == true) {
                this.startDemodulation();
                // Cleared after the call, so one low-energy error causes at most one restart.
                this.restartPending = false;
            }
        }
    }

    @Override
    public void onToken(final String token) {
        logger.trace("onToken token={}", token);

        this.runOnUiThread(() -> {
            final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A 300 ms vibration acknowledges that a token was heard.
                vibrator.vibrate(300L);
            }
        });

        // Each token creates a new PaymentOperation with this activity as listener, so the
        // server's answer arrives in onResponse or onFailure.
        final Operation operation = new PaymentOperation();
        operation.setListener(this);

        operation.findInput("paymentToken").setValue(token);

        // register returns the reference that PaymentConfirm and PaymentPasscode pass to
        // OperationRegistry.get to reach this same operation.
        SessionInfo.setReference(OperationRegistry.getInstance().register(operation));

        ServerRequest request = null;

        try {
            request = operation.createRequest(this);
        } catch (OperationException e) {
            logger.warn("Failed to get Payment API request: ", e);

            // On failure request stays null, so nothing is sent, and the dialog's button finishes
            // the activity.
            this.runOnUiThread(AppUtils.createLoggedMessageDialog(this,
                    LocaleManager.getInstance().localize("local_error_message"),
                    (dialog, which) -> finish(),
                    "Payment_RequestGenerationFailure")::show);
        }

        if (request != null) {
            final ServerRequest submitRequest = request;
            // start(true) runs on the UI thread.
            this.runOnUiThread(() -> submitRequest.start(true));
        }
    }


    @Override
    public void onInputCompleted(final Operation operation) { }

    @Override
    public void onCursorMoved(final Operation operation) { }

    @Override
    public void onResponse(final Operation operation, final Result result) {
        // An invalid result shows a non-cancelable dialog whose OK opens a new Payment screen and
        // finishes this one, so listening starts over.
        if(result.isValid() == false) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);
            builder
                    .setCancelable(false)
                    .setMessage(result.getMessage())
                    .setPositiveButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                        Intent startIntent = new Intent();
                        startIntent.setClass(getApplicationContext(), Payment.class);
                        startActivity(startIntent);
                        finish();
                    });

            this.runOnUiThread(builder::show);
        } else {
            Intent intent = null;

            // A ValueResult goes straight to the ticket with its value; a LabeledResult fills
            // SessionInfo and picks the next step from its label.
            if(result instanceof ValueResult) {
                intent = new Intent(getApplicationContext(), PaymentTicket.class);
                intent.putExtra("data", ((ValueResult) result).getValue());
            } else if(result instanceof LabeledResult) {
                final LabeledResult labeledResult = (LabeledResult) result;

                // These three values feed PaymentConfirm's message and PaymentPasscode's screen
                // and extras.
                SessionInfo.setChannel(labeledResult.getLabel());
                SessionInfo.setSubtitle(labeledResult.getCode2());
                SessionInfo.setTitle(labeledResult.getDescription());

                try {
                    SessionInfo.setAvatar(((LabeledResult) result).getBitmap());
                } catch (IllegalArgumentException ex) {
                    logger.info("Legacy mode: supplied keyboard is not Base64");
                    SessionInfo.setAvatar(null);
                }

                // "confirm" is tested before "pincode", so a label such as "confirm_pincode" goes
                // to PaymentConfirm. The merchant and amount extras are the code2 and description
                // just stored.
                if(SessionInfo.getChannel().contains("confirm")) {
                    intent = new Intent(getApplicationContext(), PaymentConfirm.class);
                    intent.putExtra("set", "confirm");
                } else if(SessionInfo.getChannel().contains("pincode")) {
                    intent = new Intent(getApplicationContext(), PaymentPasscode.class);
                    intent.putExtra("set", "pincode");
                    intent.putExtra("vallaro.intent.extra.payment.merchantname", SessionInfo.getSubtitle());
                    intent.putExtra("vallaro.intent.extra.payment.amount", SessionInfo.getTitle());
                }
            }

            // A LabeledResult whose label holds neither word, or any other result type, leaves
            // intent null: the screen stays and only a warning is logged.
            if(intent != null) {
                startActivity(intent);
                finish();
            } else {
                logger.warn("Unable to define next screen: type of result: {}", result);
            }
        }
    }

    @Override
    public void onFailure(final Operation operation, final int code, final String message) {
        // Same recovery as an invalid result: OK opens a new Payment screen and finishes this one.
        final AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);

        builder
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(LocaleManager.getInstance().localize("button_ok"), (dialog, which) -> {
                    final Intent startIntent = new Intent();
                    startIntent.setClass(getApplicationContext(), Payment.class);
                    startActivity(startIntent);
                    finish();
                });

        this.runOnUiThread(builder::show);
    }

    @Override
    public void onPageSelected(int position) {
        // position is not read; every call stops listening, opens Home and finishes.
        this.stopDemodulation();

        Intent intent = new Intent(getApplicationContext(), Home.class);

        startActivity(intent);
        finish();
    }
}
