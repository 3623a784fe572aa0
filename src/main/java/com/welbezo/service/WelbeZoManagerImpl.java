/*
 * Turns each SDK request from the app into an explicit Intent for the SyviBex service and starts
 * it with startService. Each request method builds a fresh Intent, puts an integer command code
 * under EXTRA_ACTION plus its own extras, and returns at once, since startService delivers
 * asynchronously. The only state kept here is the application context, a preferences handle and
 * the foreground flag. setForegroundMode uses that flag to send IN_FOREGROUND or IN_BACKGROUND
 * only on a change of mode. getInstance creates the single instance on its first call.
 */
package com.welbezo.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.welbezo.WelbeZoManager;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.service.core.commands.CommandConstants;
import com.welbezo.service.logging.Log;
import com.welbezo.service.logging.LoggingStrategy;
import com.syvibex.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation class for Onyx Beacon Manager
 *
 */
public class WelbeZoManagerImpl implements WelbeZoManager {

	/**
	 * Log tag used by the Log calls in this class.
	 */
	public static final String TAG = "WelbeZoManagerImpl";

	/**
	 * The integer under this key selects the request. Each method uses its own code, except
	 * COUPON_EVENT, which the tapped and opened coupon events share; coupon_event_name tells them
	 * apart.
	 */
	public static final String EXTRA_ACTION = "extra_action";

	/**
	 * Holds the instance that getInstance creates on its first call and returns on later calls.
	 */
	private static WelbeZoManagerImpl sInstance;

	/**
	 * Starts false, so the first setForegroundMode(true) sends IN_FOREGROUND; isInForeground reads
	 * it back.
	 */
	private boolean mIsInForeground = false;

	private Context mContext;
	private SharedPreferences mPreferences;
	
	private WelbeZoManagerImpl(Context context) {
		// The static singleton holds this context, so it keeps the application context rather than
		// a short-lived one such as an Activity.
		mContext = context.getApplicationContext();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Method to get an instance of this class
	 * @param context context to use
	 * @return WelbeZoManagerImpl instance
	 */
	public static WelbeZoManagerImpl getInstance(Context context) {
		// Only the first caller's context is used; later calls return the existing instance
		// whatever context they pass.
		if (sInstance == null) {
			sInstance = new WelbeZoManagerImpl(context);
		}
		return sInstance;
	}
	
	/**
	 * Initialize the SDK
	 * @param auth authentication mode to use when building auth request.
	 */
	public void initSDK(AuthenticationMode auth) {
		try {
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.INIT);
			// The service reads the chosen authentication mode from this extra when it handles
			// INIT.
			intent.putExtra("authentication_mode", auth);
			mContext.startService(intent);
		} catch (Exception e) {
			// A failure to start the service is logged and not rethrown, so the caller gets no
			// signal of it.
			Log.e("Exception", e.getMessage(), e);
		}
	}
	
	/**
	 * Sends IN_FOREGROUND with service_scanner_rebind set to false; in this class only
	 * setForegroundMode calls it.
	 */
	protected  void init() {
		try {
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.IN_FOREGROUND);
			intent.putExtra("service_scanner_rebind", false);
			mContext.startService(intent);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}
	
	/**
	 * Log out to deregister the SDK
	 */
	@Override
	public void logOut() {
		try {
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.PIN_LOG_OUT);
			mContext.startService(intent);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}
	
	/**
	 * Stop the scan process
	 */
	@Override
	public void stopScan() {
		// There is no try/catch here, unlike logOut, so an exception from startService reaches the
		// caller.
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.STOP_SCAN);
		mContext.startService(intent);
	}
	
	/**
	 * Start the scan process
	 */
	@Override
	public void startScan() {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.START_SCAN);
		mContext.startService(intent);
	}
	
	/**
	 * Send user profile information to the service
	 * @param profileInfo map containing the profile information
	 */
	@Override
	public void sendGenericUserProfile(HashMap<String, Object> profileInfo) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.USER_PROFILE);
		// HashMap is Serializable, so the map travels as a Serializable extra.
		intent.putExtra("profile_info", profileInfo);
		mContext.startService(intent);
	}
	
	/**
	 * Set the SDK in foreground or background mode
	 * @param flag true for use it in foreground, false for background mode
	 */
	@Override
	public void setForegroundMode(boolean flag) {
		// Only a change of mode sends anything. For example, calls with true, true, false send
		// IN_FOREGROUND, then nothing, then IN_BACKGROUND.
		if (!mIsInForeground && flag) {
			init();
		} else if (mIsInForeground && !flag){
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.IN_BACKGROUND);
			mContext.startService(intent);
		}
		
		// The flag is set after the intent is sent. init swallows its own failure, so the flag
		// still becomes true. If startService throws in the background branch, the assignment is
		// skipped and the flag stays true.
		mIsInForeground = flag;
	}
	
	/**
	 * get if it is in foreground mode or not
	 */
	@Override
	public boolean isInForeground() {
		return mIsInForeground;
	}

	@Override
	public void markAsTapped(long couponId){
		Intent intent = new Intent(mContext, SyviBex.class);
		// Tapped and opened events share COUPON_EVENT; the coupon_event_name extra is what
		// separates them.
		intent.putExtra(EXTRA_ACTION, CommandConstants.COUPON_EVENT);
		intent.putExtra("coupon_id", couponId);
		intent.putExtra("coupon_event_name", "coupon_event_type_tapped");
		mContext.startService(intent);
	}
	
	@Override
	public void markAsOpened(long couponId){
		Log.v(TAG, "CE ManagerImpl send intent - coupon " + couponId + " event coupon_event_type_opened", mContext);
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.COUPON_EVENT);
		intent.putExtra("coupon_id", couponId);
		intent.putExtra("coupon_event_name", "coupon_event_type_opened");
		mContext.startService(intent);
	}
	
	@Override
	public void buzz(IBeacon iBeacon) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.BEACON_BUZZ);
		// The intent carries only the beacon's Bluetooth address, so the service finds the beacon
		// by address.
		intent.putExtra("beacon_address", iBeacon.getBluetoothAddress());
		mContext.startService(intent);
	}

	@Override
	public void buzz(IBeacon iBeacon, short buzzPattern) {
		Intent intent = new Intent(mContext, SyviBex.class);
		// The patterned buzz uses BEACON_BUZZ_EXT rather than BEACON_BUZZ and adds the pattern as a short extra.
		intent.putExtra(EXTRA_ACTION, CommandConstants.BEACON_BUZZ_EXT);
		intent.putExtra("beacon_address", iBeacon.getBluetoothAddress());
		// buzzPattern is stored as a short extra, so it must be read back with the short getter.
		intent.putExtra("buzz_pattern", buzzPattern);
		mContext.startService(intent);
	}

	@Override
	public void sendLogs(String senderName) {
		Log.v(TAG, "LGS ManagerImpl Intent sent - > Logs", mContext);
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.LOGS);
		intent.putExtra("logs_sender_name", senderName);
		mContext.startService(intent);
	}

	@Override
	public void deleteCoupon(long couponId, int beaconId){
		Log.d("DeleteCoupon", "OnyxManImpl couponId is " + couponId + " and beaconId is " + beaconId, mContext);

		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.DELETE_COUPON);
		intent.putExtra("coupon_id", couponId);
		// couponId goes in as a long and beaconId as an int; reading either with another numeric
		// getter returns the default instead.
		intent.putExtra("beacon_id", beaconId);
		mContext.startService(intent);
	}

	@Override
	public void setDebugMode(LoggingStrategy mode) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.IN_DEBUG);
		intent.putExtra("debug_mode_status", mode);
		mContext.startService(intent);
	}

	@Override
	public void setCouponEnabled(boolean flag) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.COUPONS_FLAG);
		intent.putExtra("coupons_flag_status", flag);
		mContext.startService(intent);
	}

	@Override
	public void setAPIContentEnabled(boolean flag) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.BEACONS_FLAG);
		intent.putExtra("beacons_flag_status", flag);
		mContext.startService(intent);
	}

	@Override
	public void setLocationTrackingEnabled(Boolean enabled) {
		Log.v(TAG, "LOC Set location tracking enabled " + enabled, mContext);
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.LOCATION_TRACKING);
		// enabled is a Boolean object, so the compiler picks the Serializable overload of putExtra
		// without unboxing. A null value is stored rather than raising a NullPointerException.
		intent.putExtra("location_tracking_flag", enabled);
		mContext.startService(intent);
	}

	@Override
	public void restartLocationTracking() {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.RESTART_LOCATION_TRACKING);
		mContext.startService(intent);
	}

	@Override
	public void setBackgroundBetweenScanPeriod(long period) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.BACKGROUND_BETWEEN_SCAN_PERIOD);
		// The period is stored as a long; the service decides its unit.
		intent.putExtra("background_between_scan_period", period);
		mContext.startService(intent);
	}

	@Override
	public void sendDeviceToken(String gcmDeviceId, String bluemixDeviceId) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.PUSH_DEVICE_TOKEN);
		intent.putExtra("gcm_id", gcmDeviceId);
		// Both ids are sent together under separate keys; either may be null.
		intent.putExtra("bluemix_device_id", bluemixDeviceId);
		mContext.startService(intent);
	}

	@Override
	public void enableGeofencing(boolean enable) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.GEOFENCING);
		intent.putExtra("geofencing_enable", enable);
		mContext.startService(intent);
	}

	@Override
	public void getTags() {
		try {
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.GET_TAGS);
			// Nothing is returned here; the request is only handed to the service.
			mContext.startService(intent);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}

	@Override
	public void getDeliveredCoupons() {
		try {
			Intent intent = new Intent(mContext, SyviBex.class);
			intent.putExtra(EXTRA_ACTION, CommandConstants.GET_DELIVERED_COUPONS_FLAG);
			mContext.startService(intent);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}

	@Override
	public void setTagsFilterForCoupons(ArrayList<Tag> filters) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.TAGS_FILTER);
		// ArrayList is Serializable, so the tag list travels as one Serializable extra, not as a
		// Parcelable list.
		intent.putExtra("tags_list", filters);
		mContext.startService(intent);
	}

	@Override
	public void setAPIEndpoint(String ApiEndpointUrl) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.API_ENDPOINT);
		intent.putExtra("api_endpoint_url", ApiEndpointUrl);
		mContext.startService(intent);
	}

	@Override
	public void setInstallID(String installID) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.INSTALL_ID);
		intent.putExtra("install_id", installID);
		mContext.startService(intent);
	}

	/*
	 * Manual setting of authentication data
	 */
	@Override
	public void setAuthData(AuthData authData){
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.SET_AUTH_DATA);
		// The AuthData object is passed whole under auth_data for the service to apply.
		intent.putExtra("auth_data", authData);
		mContext.startService(intent);
	}

	@Override
	public void getPointOfInterest() {
	    try {
		    Intent intent = new Intent(mContext, SyviBex.class);
		    intent.putExtra(EXTRA_ACTION, CommandConstants.GET_POI);
		    mContext.startService(intent);
	    } catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}

	@Override
	public void getPaths(PointOfInterest startPoint, PointOfInterest endPoint) {
		Intent intent = new Intent(mContext, SyviBex.class);
		intent.putExtra(EXTRA_ACTION, CommandConstants.GET_ROUTE);
		// The casts pick the Parcelable overload of putExtra. A PointOfInterest that is not
		// Parcelable fails here with a ClassCastException, while a null passes the cast.
		intent.putExtra("start_point", (Parcelable) startPoint);
		intent.putExtra("end_point", (Parcelable) endPoint);
		mContext.startService(intent);
	}

}
