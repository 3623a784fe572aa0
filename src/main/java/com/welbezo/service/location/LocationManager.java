/*
 * Singleton that links beacon scanning, Google Play Services location updates and geofencing to
 * the server. The tracking and geofence flags, held in LocationDb, control what each callback
 * does. onBeaconsFound reports each beacon the first time it is seen in a region, tagged with the
 * last cached position. Failed reports are saved and can be sent again later through
 * sendStoredLocationInformation. onLocationChanged caches the position and, once per instance,
 * sets up a large geofence around it and asks the server for nearby small geofences. Entering a
 * geofence posts its info to the server; leaving the large one turns location updates back on.
 */
package com.welbezo.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.welbezo.rest.DeviceApiManager;
import com.welbezo.rest.LocationApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.location.GeoLocation;
import com.welbezo.rest.model.location.GeofenceInfo;
import com.welbezo.rest.model.location.OnyxGeofence;
import com.welbezo.rest.model.response.BeaconsLocationResponse;
import com.welbezo.rest.model.response.DeviceInfoResponse;
import com.welbezo.rest.model.response.NearbyGeofencesResponse;
import com.welbezo.service.SyviBex;
import com.welbezo.service.location.listeners.GeofenceListener;
import com.welbezo.service.location.listeners.PlayServicesListener;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationManager implements LocationListener, GeofenceListener, PlayServicesListener {

    private Context mContext;
    /**
     * Distance in metres, because Location.distanceTo returns metres; smaller moves do not replace
     * the cached position.
     */
    private float AREA_TRESHOLD = 50.0f;
    /**
     * For each region, the beacons already reported, so repeat sightings are not sent again until
     * restartLocationTracking clears the map.
     */
    private HashMap<Region, ArrayList<IBeacon>> beaconsMap = new HashMap<>();
    /**
     * Set by onConnected and never cleared in this class; onExitGeofence uses it to choose between
     * enabling updates and connecting.
     */
    private boolean mPlayServicesConnected = false;
    private String LARGE_GEOFENCE_ID = "large_geofence";

    private LocationListener mLocationListener;
    /**
     * Last accepted position; null until the first update arrives, and beacons found before then
     * carry an empty GeoLocation.
     */
    private Location mCurrentLocation;
    private static LocationManager sInstance;
    private LocationDb locationDb;
    private PlayServicesLocation mPlayServicesLocation;
    /**
     * Set once the large geofence has been registered, so the setup in onLocationChanged runs at
     * most once per instance.
     */
    private boolean mGeofencingSetup = false;
    private WelbeZoApiManager mWelbeZoApiManager;
    private DeviceApiManager mDeviceApiManager;
    private LocationApiManager mLocationApiManager;
    /**
     * Registers this object as the geofence, location and Play Services listener on a new
     * PlayServicesLocation, so all three kinds of callback arrive here.
     */
    private LocationManager(Context context, SyviBex service, WelbeZoApiManager welbeZoApiManager) {

        mContext = context;
        mLocationListener = this;

        mPlayServicesLocation = new PlayServicesLocation(mContext);
        mPlayServicesLocation.setGeofenceListener(this);
        mPlayServicesLocation.setLocationListener(this);
        mPlayServicesLocation.setPlayServicesListener(this);

        locationDb = new LocationDb(context);

        Log.i("SDKFlow", "Location Manager initialized", context);

        mWelbeZoApiManager = welbeZoApiManager;
        mDeviceApiManager = mWelbeZoApiManager.getDeviceApiManager();
        mLocationApiManager = mWelbeZoApiManager.getLocationApiManager();
    }

    /**
     * Only the arguments of the first call are used; later calls return the existing instance and
     * ignore what they are passed.
     */
    public static LocationManager getInstance(Context context, SyviBex service, WelbeZoApiManager welbeZoApiManager) {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new LocationManager(context, service, welbeZoApiManager);
            return sInstance;
        }
    }


    /**
     * A null argument fails on unboxing inside the try and is only logged. Otherwise the flag is
     * stored, read back, and decides whether the API client is connected or disconnected.
     */
    public void setLocationTrackingEnabled(Boolean locationTrackingEnabled) {
        try {
            Log.v("Location", "Location tracking flag is " + locationTrackingEnabled, mContext);

            locationDb.setLocationTrackingFlag(locationTrackingEnabled);

            if (locationDb.getLocationTrackingFlag()) {
                mPlayServicesLocation.connectGoogleApiClient();
            } else {
                mPlayServicesLocation.disconnectGoogleApiClient();
            }

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Turns the flag on without connecting the client, and empties beaconsMap so that every beacon
     * in the next scan is reported again.
     */
    public void restartLocationTracking() {
        try {
            Log.v("Location", "Location tracking is restarted", mContext);
            locationDb.setLocationTrackingFlag(true);
            beaconsMap.clear();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    public void onBeaconsFound(List<Beacon> foundBeacons, Region region) {
        try {
            if (locationDb.getLocationTrackingFlag()) {
                // Check if this is a new beacon.
                ArrayList<IBeacon> beacons;

                // A region seen for the first time starts with an empty list; the put after the
                // loop stores it.
                if (beaconsMap.containsKey(region)) {
                    beacons = beaconsMap.get(region);
                } else {
                    beacons = new ArrayList<>();
                }

                ArrayList<BeaconLocation> newFoundBeacons = new ArrayList<>();


                for (Beacon beacon : foundBeacons) {
                    // Only IBeacon sightings are reported or recorded; other beacon types are
                    // skipped every time.
                    if(beacon instanceof IBeacon) {
                    IBeacon iBeacon = (IBeacon) beacon;
                    // Deduplication relies on the beacon classes' equals. For example, if the
                    // region already holds A and a scan returns A and B, only B is sent, and the
                    // list becomes [A, B].
                    if (!beacons.contains(beacon)) {
                        Location location = mCurrentLocation;
                        GeoLocation geoLocation = new GeoLocation();
                        if (location != null) {
                            geoLocation.lat = location.getLatitude();
                            geoLocation.lng = location.getLongitude();
                            geoLocation.accuracy = location.getAccuracy();
                            geoLocation.altitude = location.getAltitude();
                            geoLocation.speed = location.getSpeed();
                            geoLocation.provider = location.getProvider();
                        }


                        // The UUID is lower-cased so the stored id does not depend on letter case;
                        // major 12, minor 3 and UUID "ABC" give the id "12:3:abc".
                        BeaconLocation beaconLocation = new BeaconLocation(iBeacon.getMajor(), iBeacon.getMinor(), region.getProximityUuid().toLowerCase());
                        beaconLocation.rssi = beacon.getRssi();
                        // The beacon's accuracy estimate is what gets stored as distance.
                        beaconLocation.distance = beacon.getAccuracy();
                        beaconLocation.proximity = beacon.getProximity();
                        beaconLocation.location = geoLocation;

                        newFoundBeacons.add(beaconLocation);
                        beacons.add(iBeacon);

                    }
                }
                }
                beaconsMap.put(region, beacons);
                // No request is made when a scan adds nothing new.
                if (newFoundBeacons.size() > 0) {
                    Log.v("Location", "Location tracking, found " + newFoundBeacons.size() + " devices. Send location data to server", mContext);
                    sendLocationInformationToServer(newFoundBeacons);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    public HashMap<Region, ArrayList<IBeacon>> getBeaconsMap() {
        return beaconsMap;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Log.i("Location", "Location update from Play Services " + location.toString(), mContext);


                // The first fix is always stored. After that, for example, a fix 30 m away keeps
                // the old position, while one 60 m away replaces it.
                if (locationDb.getLocationTrackingFlag()) {
                    if(mCurrentLocation == null){
                        mCurrentLocation = location;
                    }else if (mCurrentLocation.distanceTo(location) > AREA_TRESHOLD) {
                        mCurrentLocation = location;
                        Log.i("Location", "Current location updated to " + location.toString(), mContext);
                    }
                }


            // Geofence setup waits for the first location update after the geofence flag is set,
            // because the large geofence is centred on that position.
            if (locationDb.getGeofenceFlag() && !mGeofencingSetup) {
                if (location != null) {
                    Log.v("Location", "Geofencing enabled but not setup. Start geofence setup.", mContext);
                    registerLargeGeofence(location);
                    // When tracking is off, updates were only needed for this setup, so they are
                    // stopped once it is done.
                    if (!locationDb.getLocationTrackingFlag()) {
                        Log.v("Location", "Disable location tracking", mContext);
                        mPlayServicesLocation.disableLocationUpdates();
                    }
                    mGeofencingSetup = true;
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    public void setGeofencingEnabled(Boolean enable) {
        try {
            Log.v("Location", "Geofence flag is " + enable, mContext);

            locationDb.setGeofenceFlag(enable);

            if (locationDb.getGeofenceFlag()) {
                mPlayServicesLocation.connectGoogleApiClient();
            } else {
                mPlayServicesLocation.disconnectGoogleApiClient();
            }

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * The nearby query is sent first and its result arrives in a callback, which registers the
     * small geofences. Existing geofences are then removed and the large one is set up around this
     * location.
     */
    private void registerLargeGeofence(Location location) {
        try {
            Log.i("Location", "Register large geofence for location " + location, mContext);
            HashMap<String, Double> body = new HashMap<String, Double>();
            body.put("lat", location.getLatitude());
            body.put("lng", location.getLongitude());
            queryNearbyGeofences(body);

            mPlayServicesLocation.removeAllGeofences();
            mPlayServicesLocation.setupLargeGeofence(location);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    private void registerGeofences(ArrayList<OnyxGeofence> geofenceList) {
        try {
            Log.i("Location", "Register small geofences " + geofenceList.toString(), mContext);
            mPlayServicesLocation.setupGeofences(geofenceList);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Resends every stored row in one request. A successful result deletes those rows, since each
     * keeps the id it was stored under.
     */
    public void sendStoredLocationInformation() {
        try {
            Log.i("Location", "Send stored location data to CMS", mContext);
            ArrayList<BeaconLocation> beaconsLocationData = locationDb.loadAllBeaconsLocationData();

            if (beaconsLocationData.size() > 0) {
                sendLocationInformationToServer(beaconsLocationData);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * If the server accepts the batch, its rows are deleted. A false result, a failed request or
     * an exception while building the request instead saves the batch for a later resend.
     */
    private void sendLocationInformationToServer(final ArrayList<BeaconLocation> beaconsLocationData) {
        try {
            Log.i("Location", "Send location data to CMS", mContext);

            mWelbeZoApiManager.executeRequest(mLocationApiManager.postBeaconsLocation(beaconsLocationData, new Callback<BeaconsLocationResponse>() {
                @Override
                public void success(BeaconsLocationResponse beaconsLocationResponse, Response response) {
                    if (beaconsLocationResponse.result) {
                        locationDb.deleteBeaconsLocationData(beaconsLocationData);
                    } else {
                        locationDb.saveBeaconsLocationData(beaconsLocationData);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    locationDb.saveBeaconsLocationData(beaconsLocationData);
                }
            }));
        } catch (Exception e) {
            locationDb.saveBeaconsLocationData(beaconsLocationData);
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * The outcome is only logged; geofence info is neither stored nor retried.
     */
    private void postGeofenceInfo(GeofenceInfo geofenceInfo) {
        try {
            mWelbeZoApiManager.executeRequest(mDeviceApiManager.postDeviceInfo(geofenceInfo, new Callback<DeviceInfoResponse>() {
                @Override
                public void success(DeviceInfoResponse deviceInfoResponse, Response response) {
                    if (deviceInfoResponse.status.equals("success")) {
                        Log.i("Location", "Device info request success", mContext);
                    } else {
                        Log.w("Location", "Device info request failed with status " + deviceInfoResponse.status + " and message " + deviceInfoResponse.message, mContext);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("SDKFlow", "Device info request failed", error);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    private void queryNearbyGeofences(HashMap<String, Double> location) {
        try {
            mWelbeZoApiManager.executeRequest(mLocationApiManager.postQueryForNearbyGeofences(location, new Callback<NearbyGeofencesResponse>() {
                @Override
                public void success(NearbyGeofencesResponse nearbyGeofencesResponse, Response response) {
                    // Only a status of exactly "success" registers the returned regions; any other
                    // status is logged and ignored.
                    if (nearbyGeofencesResponse.status.equals("success")) {
                        Log.i("Location", "Post query nearby success. Regions are " + nearbyGeofencesResponse.regions, mContext);
                        registerGeofences(nearbyGeofencesResponse.regions);
                    } else {
                        Log.w("Location", "Query for nearby geofences request returned status " + nearbyGeofencesResponse.status + " and message " + nearbyGeofencesResponse.message, mContext);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("SDKFlow", "Query for nearby geofences request failed", error);
                }
            }));
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }


    /**
     * Delegates to PlayServicesLocation, which owns the receiver.
     */
    public BroadcastReceiver getGeofenceEventsReceiver() {
        return mPlayServicesLocation.getGeofenceEventsReceiver();
    }


    @Override
    public void onEnterGeofence(ArrayList<String> geofences) {
        try {
            // One request is posted per geofence id; an exception part-way stops the remaining ids
            // from being posted.
            for (String geofenceId : geofences) {
                GeofenceInfo geofenceInfo = Utilities.getGeofenceInfo(geofenceId);
                postGeofenceInfo(geofenceInfo);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    @Override
    public void onExitGeofence(ArrayList<String> geofences) {
        try {
            for (String geofenceId : geofences) {
                // Only leaving the large geofence matters. It clears the stored geofence flag and
                // resumes location updates, either directly when Play Services has connected, or
                // by connecting the client first.
                if (geofenceId.equals(PlayServicesLocation.LARGE_GEOFENCE_ID)) {
                    locationDb.setGeofenceFlag(false);
                    if (mPlayServicesConnected){
                        mPlayServicesLocation.enableLocationUpdates();
                    }else {
                        mPlayServicesLocation.connectGoogleApiClient();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Dwell events are ignored.
     */
    @Override
    public void onDwellTimeGeofence(ArrayList<String> geofences) {
    }

    @Override
    public void onConnected() {
        mPlayServicesConnected = true;
    }
}
