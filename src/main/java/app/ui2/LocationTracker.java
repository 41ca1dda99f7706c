/*
 * Call startLocationUpdates to begin. It resolves the LocationManager and may prompt for fine
 * location. If the GPS provider is enabled and permission is already granted, it registers this
 * object for updates and seeds lastLocation from the last known fix. Later fixes arrive through
 * onLocationChanged. checkGpsAccess either starts the permission request or, when asked, shows an
 * alert saying access is already granted.
 */
package app.ui2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdProvider;
import app.storage.UserPreferences;

import com.talrinor.platenumber.unofficial.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the latest GPS fix and passes each new one to the ad provider selector.
 */
public final class LocationTracker implements LocationListener {
	public final Activity activity;
	public final UserPreferences userPreferences;
	public LocationManager locationManager;
	/**
	 * Null until startLocationUpdates or onLocationChanged sets it.
	 */
	public Location lastLocation;

	public LocationTracker(Activity activity, UserPreferences userPreferences) {
		if (activity == null) {
			Intrinsics.checkNotNullParameter(activity, "activity");
			throw null;
		} else if (userPreferences == null) {
			Intrinsics.checkNotNullParameter(userPreferences, "userPreferences");
			throw null;
		} else {
			this.activity = activity;
			this.userPreferences = userPreferences;
		}
	}

	public final void checkGpsAccess(boolean showAlreadyAllowed) {
		if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			// Request code 305 identifies this request in the activity's permission result
			// callback; the answer arrives later, asynchronously.
			ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 305);
		} else if (showAlreadyAllowed) {
			AlertDialogHelper alertDialogHelper = AlertDialogHelper.INSTANCE;
			Activity activity = this.activity;
			String message = activity.getText(R.string.gps_already_allowed).toString();
			AlertDialogHelper.showAlertWithDefaults(alertDialogHelper, activity, "GPS", message, null, false, null, 56);
		}
	}

	public final void startLocationUpdates() {
		Object systemService = this.activity.getSystemService("location");
		if (!(systemService instanceof LocationManager)) {
			// Anything other than a LocationManager leaves the field null, which skips the update
			// setup below.
			systemService = null;
		}
		this.locationManager = (LocationManager) systemService;
		// The gps preference defaults to true. When it is false no prompt is shown, but updates
		// still start if permission was granted earlier.
		if (this.userPreferences.preferences.getBoolean("gps", true)) {
			checkGpsAccess(false);
		}
		LocationManager locationManager = this.locationManager;
		if (locationManager != null && locationManager.isProviderEnabled("gps")) {
			// The request above is answered asynchronously, so right after a first-time prompt
			// this check fails, and updates start only on a later call.
			if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				LocationManager updatesManager = this.locationManager;
				if (updatesManager != null) {
					// Updates are requested at intervals of at least 120000 ms (2 minutes) and a
					// minimum distance of 10 m.
					updatesManager.requestLocationUpdates("gps", 120000, 10.0f, this);
					LocationManager lastFixManager = this.locationManager;
					if (lastFixManager != null) {
						// Can be null when there is no earlier fix, and that null is still passed
						// on to the ad provider selector.
						this.lastLocation = lastFixManager.getLastKnownLocation("gps");
						AdProvider.selector.setLocation(this.lastLocation);
						return;
					}
					return;
				}
				Intrinsics.throwNpe();
				throw null;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.lastLocation = location;
		AdProvider.selector.setLocation(this.lastLocation);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
