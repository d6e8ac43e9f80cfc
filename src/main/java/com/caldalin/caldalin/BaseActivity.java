/*
 * Base activity that keeps the VK SDK session alive and sends location check-ins to the server.
 * onCreate restores a saved VK token, initializes the SDK with sdkListener, and sends one check-in
 * from the first last-known location it finds. onStart then registers a fresh location listener,
 * and onStop unregisters it. Every location fix, whether last-known or live, goes through
 * sendCheckinRequest. That method issues a GET to the check-in endpoint and, on an OK status,
 * records the time and coordinates in the GlobalSettings preferences.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.caldalin.caldalin.analytics.AnalyticsActivity;
import com.caldalin.caldalin.api.AuthorizationVK;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseActivity extends AnalyticsActivity {

	/**
	 * Preference key for the time, in milliseconds since the epoch, of the last check-in the
	 * server accepted.
	 */
	public static final String CHECKIN_TIMESTAMP = "checkin_timestamp";

	protected LocationManager mLocationManager;
	protected SharedPreferences prefs;

	/**
	 * Live updates come at most every 300000 ms (5 minutes) and only after a move of 900 metres.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 5;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 900;


	/**
	 * Keys for the last accepted check-in's coordinates, stored as floats, so they keep less
	 * precision than the double values that were sent.
	 */
	private static final String CHECKIN_LAT = "previous_checkin_lat";
	private static final String CHECKIN_LON = "previous_checkin_lon";
	
	protected LocationListener mLocationListener;

	/**
	 * A captcha request opens the SDK's captcha dialog, and an expired token restarts
	 * authorization with the app's scope. A denied access shows the error in an alert. A new token
	 * is saved under the same preferences key that onCreate reads at the next launch.
	 */
	private final VKSdkListener sdkListener = new VKSdkListener() {
		@Override
		public void onCaptchaError(VKError captchaError) {
			new VKCaptchaDialog(captchaError).show();
		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			VKSdk.authorize(AuthorizationVK.sMyScope);
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
			new AlertDialog.Builder(BaseActivity.this).setMessage(
					AuthorizationVK.getErrorMessage(BaseActivity.this,authorizationError))
					.show();
		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			newToken.saveTokenToSharedPreferences(BaseActivity.this,
					"VK_ACCESS_TOKEN");
		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		setupLocationClient();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart registers a new listener, so the one it registered goes here.
		mLocationManager.removeUpdates(mLocationListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// vk api initialize
		VKUIHelper.onCreate(this);
		// Reuses a token saved by onReceiveNewToken; without one, the SDK is initialized with no
		// token.
		VKAccessToken vkAccessToken = VKAccessToken.tokenFromSharedPreferences(
				this, "VK_ACCESS_TOKEN");
		if (vkAccessToken == null) {
			VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID");
		} else {
			VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID", vkAccessToken);
		}

		prefs = getSharedPreferences("GlobalSettings",
				MODE_PRIVATE);

		// Must be set here because onStart, which runs after onCreate, uses it to register
		// updates.
		mLocationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		// Network is checked before GPS, and the loop stops at the first non-null last-known
		// location, so at most one check-in is sent from here.
		List<String> providers = getEnabledProviders();
		for (String provider : providers) {

			Location location = mLocationManager.getLastKnownLocation(provider);

			if (location != null) {
				onLocationChanged(location);
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	/**
	 * True when either GPS or network is enabled; false while the manager is not set.
	 */
	public boolean isLocationEnabled() {
		return this.mLocationManager != null
				&& (this.mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) || this.mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Returns the enabled providers among network and GPS, in that order, or an empty list when
	 * the manager is missing or neither is enabled.
	 */
	public List<String> getEnabledProviders() {
		if (this.mLocationManager == null) {
			return Collections.emptyList();
		}

		final List<String> allProviders = Arrays.asList(
				LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER);
		final List<String> enabledProviders = new ArrayList<String>();

		for (String provider : allProviders) {
			if (this.mLocationManager.isProviderEnabled(provider)) {
				enabledProviders.add(provider);
			}
		}

		return enabledProviders;
	}
	
	/**
	 * Builds a new listener on each call, and the field then holds the one onStop removes. Only
	 * location fixes are acted on; the provider and status callbacks do nothing.
	 */
	protected void setupLocationClient() {
		this.mLocationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				sendCheckinRequest(location);
			}
		};
		try {
			// With enabledOnly set to true, getBestProvider returns only an enabled provider. If
			// it returns none, network and then GPS are tried directly, and if both are off no
			// updates are registered.
			String provider = mLocationManager.getBestProvider(new Criteria(),
					true);
			if (null != provider && provider.length() > 0) {
				this.mLocationManager.requestLocationUpdates(provider,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
						this.mLocationListener);
			} else if (mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				this.mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this.mLocationListener);
			} else if (mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				this.mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES,
						this.mLocationListener);
			}
		} catch (Exception e) {
			// Errors from the manager, such as a missing location permission, are logged rather
			// than thrown, leaving the activity without live updates.
			Log.e("LOCATION_MANAGER", e.getMessage());
		}
	}

	/**
	 * Forwards the last-known fix from onCreate into the same check-in path that live updates use.
	 */
	private void onLocationChanged(final Location location) {
		sendCheckinRequest(location);

	}

	private void sendCheckinRequest(final Location location) {
		List<String> paramsGET = new ArrayList<String>();
		// Each parameter string already carries its own leading &.
		paramsGET.add("&latitude=" + location.getLatitude());
		paramsGET.add("&longitude=" + location.getLongitude());
		new APIRequest(
				BaseActivity.this,
				Tags.GET,
				"api/checkIn/?", paramsGET, null) {
			@Override
			public void onPostExecute(JSONObject json) {
				// A missing status counts as 0, and a null or non-OK reply leaves the saved
				// check-in untouched. On success, the timestamp and both coordinates are written
				// in one commit.
				if (null != json && ResponseStatus.OK == json.optInt("status", 0)) {
					Log.d("CHECKIN_LOG", "Checkin sent: " + location.toString());
					// save checkin timestamp
					prefs.edit()
							.putLong(CHECKIN_TIMESTAMP,
									System.currentTimeMillis())
							// save location
							.putFloat(CHECKIN_LAT, (float) location.getLatitude())
							.putFloat(CHECKIN_LON, (float) location.getLongitude())
							.commit();
				}
			}
		}.execute();
	}
}
