package app.core.security.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.config.LocaleManager;
import app.config.TagConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the user to touch the fingerprint sensor before a protected action. A dialog stays open while
 * the sensor listens; a recognised finger runs the success callback, an error or a cancel runs the
 * error callback. A finger that is not recognised only updates the dialog, the sensor keeps listening.
 */
public class FingerprintAuth {

    private static final Logger LOG = LoggerFactory.getLogger(FingerprintAuth.class);

    /**
     * The two outcomes of an authentication; each runs on the main thread.
     */
    public static class Callbacks {
        private final Runnable onSuccess;
        private final Runnable onError;

        public Callbacks(Runnable onSuccess, Runnable onError) {
            this.onSuccess = onSuccess;
            this.onError = onError;
        }
    }

    /**
     * Each call ends in one callback, success or error (a cancel included); a finger that is not
     * recognised only changes the dialog's message.
     */
    public static void authenticate(Activity activity, final Callbacks callbacks) {
        // One signal per call: the Cancel button stops this listening only, and the sensor reports
        // that stop as an error.
        final CancellationSignal cancellation = new CancellationSignal();
        // Not cancelable by Back or an outside touch: the only ways out are the Cancel button and
        // a sensor result, and both close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(LocaleManager.getInstance().localize("dialog_biometric_prompt_title"))
                .setMessage(LocaleManager.getInstance().localize("dialog_message_fingerprint_acquisition"))
                .setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sensor then reports a cancel error, which runs the error callback.
                        cancellation.cancel();
                    }
                })
                .setCancelable(false)
                .create();

        // No crypto object and no flags, so only the fingerprint match is checked. With no
        // handler, results arrive on the main thread, where the dialog can be changed.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellation,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        LOG.debug("Fingerprint recognised");
                        dialog.dismiss();
                        // Marked before onSuccess runs, so a check made from the callback already
                        // sees the new authentication.
                        TagConfig.getInstance().markAuthentication();
                        callbacks.onSuccess.run();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Not an end state: the dialog stays open and the sensor keeps listening
                        // for another try.
                        dialog.setMessage(LocaleManager.getInstance().localize("fingerprint_not_recognized"));
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        LOG.info("Fingerprint authentication error {}: {}", errMsgId, errString);
                        dialog.dismiss();
                        callbacks.onError.run();
                    }
                }, null);
        dialog.show();
    }
}
