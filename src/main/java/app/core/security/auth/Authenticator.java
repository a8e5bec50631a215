package app.core.security.auth;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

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
     * valid; otherwise asks for the fingerprint and runs onSuccess or onFailure with its outcome.
     */
    public static void authenticate(final Activity activity, final Runnable onSuccess, final Runnable onFailure) {
        // Ready for use: confidentiality is on and no authentication is within its window.
        if (!TagConfig.getInstance().isReadyForUse(activity, false)) {
            // Confidentiality off or a recent success: the caller proceeds without a prompt, and
            // the authentication time is not renewed.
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

        // On a recognised finger, FingerprintAuth records the success in TagConfig before
        // onSuccess runs, so later calls within the window skip the prompt.
        FingerprintAuth.authenticate(activity, new FingerprintAuth.Callbacks(onSuccess, onFailure));
    }
}
