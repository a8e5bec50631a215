package app.location;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.config.LocaleManager;
import app.config.TagConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks for the user's fingerprint before confidential data (balance, history) is shown, while the
 * confidentiality mode is on. A success is kept by TagConfig for its authentication window, so the
 * user is not asked again within it.
 */
public class Authenticator {

    private static final Logger logger = LoggerFactory.getLogger(Authenticator.class);

    /**
     * Runs onSuccess at once when confidentiality is off or the last authentication is still
     * valid; otherwise shows a fingerprint prompt and runs onSuccess or onFailure on the main
     * thread once the user is recognised, cancels, or the sensor gives up.
     */
    public static void authenticate(final Activity activity, final Runnable onSuccess, final Runnable onFailure) {
        final TagConfig config = TagConfig.getInstance();
        if (!config.isConfidential(activity) || config.isReadyForUse(activity, false)) {
            onSuccess.run();
            return;
        }

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(activity);
        // Confidentiality stays enforced: without a usable sensor the data is not shown.
        if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            logger.warn("Confidentiality is on but no enrolled fingerprint sensor is available");
            onFailure.run();
            return;
        }

        final CancellationSignal cancellationSignal = new CancellationSignal();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(LocaleManager.getInstance().localize("dialog_biometric_prompt_title"))
                .setMessage(LocaleManager.getInstance().localize("dialog_message_fingerprint_acquisition"))
                .setNegativeButton(LocaleManager.getInstance().localize("button_cancel"), (d, which) -> {
                    logger.debug("Fingerprint authentication cancelled by the user");
                    cancellationSignal.cancel();
                    onFailure.run();
                })
                .setCancelable(false)
                .create();

        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                config.markAuthentication();
                dialog.dismiss();
                onSuccess.run();
            }

            @Override
            public void onAuthenticationFailed() {
                // An unknown finger: the sensor keeps listening for another try.
                dialog.setMessage(LocaleManager.getInstance().localize("fingerprint_not_recognized"));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling from the dialog already reported the failure.
                if (cancellationSignal.isCanceled()) {
                    return;
                }
                logger.warn("Fingerprint authentication error {}: {}", errorCode, errString);
                dialog.dismiss();
                onFailure.run();
            }
        }, null);
        dialog.show();
    }
}
