package app.location.provider;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.location.PermissionHelper;
import app.recipient.AppUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that provides location-based services
 */
public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, IMyLocationProvider {

    private static Logger logger = LoggerFactory.getLogger(LocationProvider.class);
    /**
	 * The singleton instance
	 */
	private static LocationProvider instance = null;

	/**
	 * Reference to the application context
	 */
	private Context context = null;

	/**
	 * Reference to the Google play services API client
	 */
	private GoogleApiClient apiClient = null;

	/**
	 * To access fused location provider of google play services
	 */
	private FusedLocationProviderClient fusedClient = null;

	/**
	 * To get location update notifications
	 */
	private LocationUpdateCallback callback = null;

	/**
	 * Defines the requested precision of the location updates
	 */
	private LocationRequest locationRequest;

	/**
	 * The geocoded location of the user, built from its country of network or
	 * application installation
	 */
	private Location geocodedLocation = null;

	/**
	 * Private constructor to forbid instantiation outside this class
	 * 
	 * @param context
	 */
	private LocationProvider(Context context) {
		// The context is kept for the singleton's lifetime and used for geocoding, settings reads
		// and the fused client.
		this.context = context;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
				context);
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		builder.addApi(LocationServices.API);

		apiClient = builder.build();
		callback = new LocationUpdateCallback();
		locationRequest = new LocationRequest();
		// High accuracy with a 5 second value: TimeUnit.SECONDS.toMillis(5L) gives 5000
		// milliseconds.
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(TimeUnit.SECONDS.toMillis(5L));

		// Runs a blocking geocoder lookup inside the constructor, so init() waits for it on the
		// calling thread.
		geocodeUserCountry();
	}

	/**
	 * Retrieve LocationProvider singleton instance
	 * 
	 * @return
	 */
	public static LocationProvider getInstance() {
		// If the instance comes null, just return
		if (null == instance) {
			// Callers must handle null until init() has run, or after reset() or destroy().
			return null;
		}

		// Return the singleton instance
		return instance;
	}

	/**
	 * Does a reset of the Location Provider singleton instance.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Build the user location based on geocoding from its country.
	 * 
	 * This will be the default location if the user location cannot be
	 * accurately retrieved later on.
	 * 
	 * It uses {@link AppUtils#getUserCountryCode(Context)} to retrieve the
	 * default country.
	 */
	private void geocodeUserCountry() {
		String countryCode = AppUtils.getSimCountryCode(context);
		String query = null;
		if (countryCode == null) {
			// Country code not retrieved, get the default value
			query = Locale.getDefault().getDisplayCountry();
		} else {
			// An empty language with the country code yields that country's name in the default
			// locale's language, which is the geocoder query.
			query = new Locale("", countryCode).getDisplayCountry();
		}
		logger.debug("Geocoding execution: {} <-> {}", query, Locale.getDefault().getDisplayCountry());
		Geocoder geocoder = new Geocoder(context);

		try {
			// At most two results are requested; only the first one is used.
			List<Address> result = geocoder.getFromLocationName(query, 2);
			logger.trace("GeoCoding res={}", result);

			// If nothing matches or the first result lacks coordinates, geocodedLocation stays
			// null and getLastKnownLocation() can return null.
			if (!result.isEmpty() && result.get(0).hasLatitude()
					&& result.get(0).hasLongitude()) {
				geocodedLocation = new Location("GeoCoding");
				geocodedLocation.setLatitude(result.get(0).getLatitude());
				geocodedLocation.setLongitude(result.get(0).getLongitude());

				logger.debug("Defined location by geocoding: {}",
						geocodedLocation);
			}
		} catch (IOException e) {
			// Unable to geocode, too bad
			logger.error("Unable to define user country location: ", e);
		}
	}

	/**
	 * Initialize an instance of the LocationProvider
	 * 
	 * @param cont
	 *            Context of the application
	 */
	public static void init(Context cont) {
		// If the instance is not initialized yet
		if (null == instance) {
			// Create this location provider in memory
			instance = new LocationProvider(cont);
		}
	}

	/**
	 * Stops and destroy the instance of the LocationProvider
	 */
	@Override
	public void destroy() {
		// Updates are removed before the instance is dropped so the fused client stops delivering
		// to this callback.
		removeLocationUpdates();
		reset();
	}

	/**
	 * Retrieve the last known user location
	 * 
	 * This implementation returns the last location updated by Google Play
	 * services, or the geocoded location of the user's country if no location
	 * has been set yet.
	 * 
	 * @return The last location of the user
	 */
	@Override
	public Location getLastKnownLocation() {
		// A location delivered by updates, or seeded from getLastLocation(), takes precedence over
		// the country fallback.
		Location loc = callback.getLastLocation();
		if (loc == null) {
			loc = geocodedLocation;
		}

		return loc;
	}

	@Override
	public boolean startLocationProvider(
			IMyLocationConsumer listener) {
		callback.setListener(listener);
		requestLocationUpdates();
		// Always reports success; the outcome of the update request is not checked.
		return true;
	}

	@Override
	public void stopLocationProvider() {
		// The listener is cleared first so no late result reaches a stopped consumer.
		callback.setListener(null);
		removeLocationUpdates();
	}

	/**
	 * Start accessing the location of the user if required
	 */
	public void requestLocationUpdates() {
		// A non-null fusedClient marks updates as active, so repeated calls do not register the
		// callback twice.
		if (fusedClient == null) {
			fusedClient = LocationServices.getFusedLocationProviderClient(context);

			logger.debug("Location management activated ",
				new Throwable());

			if (null != apiClient) {
				apiClient.connect();
			}

			// Seeds the cached location; this result can arrive after a newer update and overwrite
			// it.
			fusedClient.getLastLocation().addOnSuccessListener(location -> {
                logger.trace("Got last location: {}", location);
                callback.lastLocation = location;
            });

			fusedClient.requestLocationUpdates(locationRequest, callback, null);
		} else {
			logger.debug("Location management reactivated ",
				new Throwable());
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		logger.warn("Google API connection suspended");
	}

	/**
	 * Stop accessing the location of the user
	 */
	public void removeLocationUpdates() {
		if (fusedClient != null) {
			logger.debug("Location management deactivated ",
				new Throwable());
			fusedClient.removeLocationUpdates(callback);

			if (null != apiClient) {
				apiClient.disconnect();
			}
			// Clearing the client lets a later requestLocationUpdates() register again.
			fusedClient = null;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		logger.warn("Google API connection failed {}", arg0);
	}

	@Override
	public void onConnected(Bundle arg0) {
		logger.info("Google API successfully connected");
	}

	/**
	 * Check whether the location service is enabled. Does not check the location
	 * permission. Use that after asking whether the
	 * permission is granted
	 * @return true if the location service is activated, false otherwise
	 * @see PermissionHelper#hasLocationPermission(Context) 
	 */
	public boolean isLocationEnabled() {
		return isLocationEnabledFor(false);
	}
	
	/**
	 * Check whether the location service is enabled and can be used
	 * @param checkPermission whether to check the location permission or not
	 * @return true if the location service is activated and ready to be used
	 */
	public boolean isLocationEnabledFor(boolean checkPermission) {
		int locationMode = 0;
		// From KitKat the LOCATION_MODE setting is read; earlier releases use the
		// allowed-providers string instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException ex) {
				// A missing setting leaves locationMode at 0, which counts as off.
				logger.warn("", ex);
			}
			if (checkPermission) {
				return locationMode != Settings.Secure.LOCATION_MODE_OFF && PermissionHelper.hasLocationPermission(context);
			} else {
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			}
		}
		else {
			// Below KitKat the permission is never checked, even when checkPermission is true.
			return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		}
	}

	
	/**
	 * Simple location update callback that saves the last received location
	 */
	private class LocationUpdateCallback extends LocationCallback {

		/**
		 * The registered consumer of location updates
		 */
		private IMyLocationConsumer listener = null;

		/**
		 * Reference to the last locaiton received
		 */
		private Location lastLocation = null;

		@Override
		public void onLocationResult(LocationResult result) {
			List<Location> locations = result.getLocations();

			for (Location loc : locations) {
				logger.debug("New location - {}", loc);
				// Only the last element of the batch is kept.
				lastLocation = loc;
			}

			// The consumer is notified once per batch, and only when a location and a listener
			// both exist.
			if (lastLocation != null && listener != null) {
				listener.onLocationChanged(lastLocation, LocationProvider.this);
			}
		}

		/**
		 * Returns the last location received from the location update service
		 * 
		 * @return
		 */
		public Location getLastLocation() {
			return lastLocation;
		}

		public void setListener(
				IMyLocationConsumer listener) {
			this.listener = listener;
		}
	}

}
