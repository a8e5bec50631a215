/*
 * Wraps Android's runtime permission checks and requests. Each check asks isGranted about one
 * permission, and hasStoragePermission and hasPermission first look at the Android version. Each
 * request method builds its list of permission names and passes it to requestPermissions, so every
 * result comes back to the activity under REQUEST_CODE.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the runtime permissions the app needs. Every request uses the request code
 * 84, which the screens test in their onRequestPermissionsResult.
 */
public class PermissionHelper
{
	/**
	 * Every request below shares this one code, so a screen that asks for several kinds of
	 * permission tells the results apart by the permission names in the result, not by the code.
	 */
	public static final int REQUEST_CODE = 84;

	private static boolean isGranted(Context context, String permission)
	{
		// Only PERMISSION_GRANTED counts, so a denied permission and one never asked for both give
		// false.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, String[] permissions)
	{
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
	}

	public static boolean hasLocationPermission(Context context)
	{
		return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static void requestLocationPermission(Activity activity)
	{
		// Both location permissions are asked in one dialog, but hasLocationPermission tests only
		// ACCESS_FINE_LOCATION, so a grant of the coarse one alone still leaves it false.
		requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
	}

	public static boolean hasCameraPermission(Context context)
	{
		return isGranted(context, Manifest.permission.CAMERA);
	}

	/**
	 * From Android 10 the app writes its files without any storage permission.
	 */
	public static boolean hasStoragePermission(Context context)
	{
		// The version test comes first, so on Android 10 and later the permission is never
		// queried.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestStoragePermission(Activity activity)
	{
		// Asks whatever the version, although on Android 10 and later hasStoragePermission already
		// returns true without this grant.
		requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	public static boolean hasContactPermission(Context context)
	{
		return isGranted(context, Manifest.permission.READ_CONTACTS);
	}

	public static void requestContactPermission(Activity activity)
	{
		requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS});
	}

	public static boolean hasRecordAudioPermission(Context context)
	{
		return isGranted(context, Manifest.permission.RECORD_AUDIO);
	}

	public static void requestRecordAudioPermission(Activity activity)
	{
		requestPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO});
	}

	/**
	 * Whether the phone number of the device may be read.
	 */
	public static boolean hasPermission(Context context)
	{
		// From Android 11 (R) the check is READ_PHONE_NUMBERS; below it, READ_PHONE_STATE.
		return isGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE);
	}
}
