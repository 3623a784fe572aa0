package com.welbezo.service.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welbezo.rest.model.location.OnyxGeofence;
import com.welbezo.service.location.listeners.GeofenceListener;
import com.welbezo.service.location.listeners.PlayServicesListener;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;
import com.welbezo.utilities.activity.LocationActivity;

import java.util.ArrayList;

/**
 * Wraps a GoogleApiClient for fused location updates and geofences. Location updates go to the
 * listener from setLocationListener, and geofence broadcasts go to the GeofenceListener.
 */
public class PlayServicesLocation implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private boolean mResolvingError = false;

	private Context mContext;

	// Creates the client that will allow us to get locations updates and use
	// geofences.
	private GoogleApiClient mGoogleApiClient;

	// PlayServicesListener to send connection events
	private PlayServicesListener mPlayServicesListener;

	// Location listener that receives the forwarded location updates
	private LocationListener mLocationListener;

	// Priority of the onLocationChanged callbacks
	private int mPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

	/** Geofence parameters to setup the large geofence */
	public static String LARGE_GEOFENCE_ID = "large_geofence";
	/**
	 * Radius in meters, so 50000 is 50 km.
	 */
	private int LARGE_GEOFENCE_RADIUS = 50000; // 50km

	// Listener to inform of geofences event (enter, exit o dwell)
	private GeofenceListener mGeofenceListener;

	/**
	 * Actions are matched with the package name as prefix, so senders must build them the same
	 * way. For package "com.example.app", an enter event is
	 * "com.example.app.geofence.transition.enter". Other actions are ignored, and the intent must
	 * carry an action.
	 */
	private final BroadcastReceiver geofenceEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gson gson = new Gson();
			String action = intent.getAction();
			if (action.equals(context.getPackageName()
					+ ".geofence.transition.enter")) {
				// Enter and exit extras are JSON arrays of geofence ids. Gson returns null for a
				// missing extra, so the listener can receive null.
				ArrayList<String> triggeringEnterGeofences = gson.fromJson(
						intent.getStringExtra(Utilities.GEOFENCE_LIST),
						new TypeToken<ArrayList<String>>() {
						}.getType());

				// Events that arrive before a listener is set are dropped, not queued.
				if (mGeofenceListener != null)
					mGeofenceListener.onEnterGeofence(triggeringEnterGeofences);

			} else if (action.equals(context.getPackageName()
					+ ".geofence.transition.exit")) {

				ArrayList<String> triggeringExitGeofences = gson.fromJson(
						intent.getStringExtra(Utilities.GEOFENCE_LIST),
						new TypeToken<ArrayList<String>>() {
						}.getType());

				if (mGeofenceListener != null)
					mGeofenceListener.onExitGeofence(triggeringExitGeofences);

			} else if (action.equals(context.getPackageName()
					+ ".geofence.transition.dwell")) {

				// The dwell extra holds geofence ids too, as GeofenceTransitionIntentService
				// writes them.
				ArrayList<String> triggeringDwellGeofences = gson.fromJson(
						intent.getStringExtra(Utilities.GEOFENCE_LIST),
						new TypeToken<ArrayList<String>>() {
						}.getType());

				if (mGeofenceListener != null)
					mGeofenceListener
							.onDwellTimeGeofence(triggeringDwellGeofences);

			}

		}
	};

	/**
	 * This class will provide the location events through the fused
	 * location provider of Google Play Services
	 * 
	 * @param context
	 *            Application context
	 */
	public PlayServicesLocation(Context context) {
		// No connection is made here. The builder only registers this object for the connect
		// result and the location API.
		mContext = context;
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();

	}

	/**
	 * This method will connect to the location API provided for Android.
	 */
	public void connectGoogleApiClient() {
		// Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}

	/**
	 * This method will close the connection to the location API provided for
	 * Android.
	 */
	public void disconnectGoogleApiClient() {
		mGoogleApiClient.disconnect();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
	 * #onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		// The listener is told first. Updates are then requested with this object as receiver, and
		// onLocationChanged passes them on.
		if (mPlayServicesListener != null)
			mPlayServicesListener.onConnected();

		LocationRequest locationRequest = createLocationRequest(mPriority);
		// Below API 23 the permission is granted at install. From 23 on, without
		// ACCESS_FINE_LOCATION, the request is skipped and only logged.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, locationRequest, this);
		} else {
			if (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Log.e("LocationService", "Permission false", mContext);
			} else {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, locationRequest, this);
			}
		}
	}

	/**
	 * Create a GeofencePendingIntent used as callback when adding and
	 * removing geofences.
	 * 
	 * @return {@link PendingIntent} to be sent when geofence transitions are
	 *         detected.
	 */
	public PendingIntent getGeofencePendingIntent() {
		// The same target and request code 0 always resolve to the same PendingIntent, with
		// FLAG_UPDATE_CURRENT replacing its extras. That is what lets removeAllGeofences match
		// geofences added through earlier calls.
		Intent intent = new Intent(mContext,
				GeofenceTransitionIntentService.class);
		return PendingIntent.getService(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected LocationRequest createLocationRequest(int priority) {
		LocationRequest mLocationRequest = new LocationRequest();
		// Interval and fastest interval are both 2000 ms, so updates come at most every 2 s.
		mLocationRequest.setInterval(2000L);
		mLocationRequest.setFastestInterval(2000L);
		mLocationRequest.setPriority(priority);
		return mLocationRequest;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
	 * #onConnectionSuspended(int)
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
	 * #onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Only missing, outdated or disabled Play services with no resolution lead to
		// LocationActivity, which receives the error code. All other failures are ignored.
		if (!mResolvingError) {
			if (!result.hasResolution()) {
				if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING
						|| result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
						|| result.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
					Intent intent = new Intent(mContext,
							LocationActivity.class);
					intent.putExtra("ERROR_CODE",
							result.getErrorCode());
					// Needed because the activity is started from a non-activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.location.LocationListener#onLocationChanged
	 * (android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Updates that arrive before a listener is set are dropped.
		if (mLocationListener != null)
			mLocationListener.onLocationChanged(location);
	}

	public void setGeofenceListener(GeofenceListener listener) {
		this.mGeofenceListener = listener;
	}

	public void setLocationListener(LocationListener listener) {
		this.mLocationListener = listener;

	}

	public void setPlayServicesListener(PlayServicesListener listener) {
		this.mPlayServicesListener = listener;

	}

	/**
	 * Registers this object, as onConnected does, so disableLocationUpdates removes the updates
	 * again; onLocationChanged passes them on to the listener.
	 */
	public void enableLocationUpdates() {
		LocationRequest locationRequest = createLocationRequest(mPriority);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, locationRequest, this);
		} else {
			if (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Log.e("LocationService", "Permission false", mContext);
			} else {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, locationRequest, this);
			}
		}
	}

	/**
	 * Removes the updates requested in onConnected or enableLocationUpdates, whose listener is this
	 * object.
	 */
	public void disableLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	/**
	 * Removes every geofence registered with the shared PendingIntent from
	 * getGeofencePendingIntent.
	 */
	public void removeAllGeofences() {
		LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
				getGeofencePendingIntent());
	}

	/**
	 * This method will setup WelbeZo geofences
	 * 
	 * @param arrayList
	 *            Geofences definitions
	 */
	public void setupGeofences(ArrayList<OnyxGeofence> arrayList) {
		// Each OnyxGeofence becomes a Geofence whose request id is the OnyxGeofence id, and
		// transitions report that id. An empty list registers nothing.
		ArrayList<Geofence> geofencesToRegisterList = new ArrayList<Geofence>();
		for (OnyxGeofence onyxGeofence : arrayList) {
			Geofence geofenceToRegister = new Geofence.Builder()
					// Set the request ID of the geofence. This is a string to
					// identify this
					// geofence.
					.setRequestId(onyxGeofence.id).setCircularRegion(
							onyxGeofence.lat, onyxGeofence.lng,
							onyxGeofence.radius)
					.setTransitionTypes(onyxGeofence.transitionType)
					.setExpirationDuration(onyxGeofence.expirationDuration)
					.build();

			geofencesToRegisterList.add(geofenceToRegister);

			// Same permission rule as in onConnected.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
						geofencesToRegisterList, getGeofencePendingIntent());
			} else {
				if (ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Log.e("LocationService", "Permission false", mContext);
				} else {
					LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
							geofencesToRegisterList, getGeofencePendingIntent());
				}
			}
		}

	}

	/**
	 * lastLocation must not be null. Builds one never-expiring, exit-only geofence of 50 km around
	 * it, so leaving the area reports LARGE_GEOFENCE_ID.
	 */
	public void setupLargeGeofence(Location lastLocation) {
		// Create original types of geofences to work with Onyx Beacon
		OnyxGeofence largeGeofence = new OnyxGeofence();

		largeGeofence.id = LARGE_GEOFENCE_ID;
		largeGeofence.name = "Large geofence";
		largeGeofence.lat = lastLocation.getLatitude();
		largeGeofence.lng = lastLocation.getLongitude();
		largeGeofence.radius = LARGE_GEOFENCE_RADIUS;
		largeGeofence.transitionType = Geofence.GEOFENCE_TRANSITION_EXIT;
		largeGeofence.expirationDuration = Geofence.NEVER_EXPIRE;

		ArrayList<OnyxGeofence> largeGeofences = new ArrayList<OnyxGeofence>();
		largeGeofences.add(largeGeofence);

		// Finally set up geofences
		setupGeofences(largeGeofences);

		setupGeofences(largeGeofences);

	}

	/**
	 * Not registered here. The caller must register it with a filter for the three transition
	 * actions.
	 */
	public BroadcastReceiver getGeofenceEventsReceiver() {

		return geofenceEventsReceiver;
	}

}
