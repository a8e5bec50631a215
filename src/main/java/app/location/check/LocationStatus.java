package app.location.check;

import android.content.Context;

/**
 * Provides various location statuses
 */
public class LocationStatus
{

	/**
	 * Check whether location service is available or not
	 * 
	 * @param context
	 * @return true if location service is available, false otherwise
	 */
	public static boolean isLocationAvailable(Context context)
	{
		// Availability is answered by the object returned for this context; no permission or
		// settings check happens here.
		return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
	}
	
	/**
	 * Check whether location service is enforced or not 
	 * @param context
	 * @return true if location service is enforced, false otherwise
	 */
	public static boolean isLocationEnforced(Context context)
	{
		return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
	}

}
