/*
 * Builds deferred location requests. Each public method wraps a call to the location service in a
 * Callable and returns it with a fixed string key, sending nothing itself.
 * WelbeZoApiManager.executeRequest either calls the Callable immediately or, when unauthorized,
 * holds it under that key until authorization succeeds. Results come back only through the
 * Retrofit callback each method receives.
 */
package com.welbezo.rest;

import android.content.Context;

import com.welbezo.rest.model.response.BeaconsLocationResponse;
import com.welbezo.rest.model.response.NearbyGeofencesResponse;
import com.welbezo.rest.service.ILocationWebService;
import com.welbezo.service.location.BeaconLocation;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Defines the location api manager class
 */
public class LocationApiManager {

    private Context mContext;
    private RestAdapter mRestAdapter;
    /**
     * The service that implements the API requests
     */
    private final ILocationWebService mLocationWebService;

    /**
     * LocationApiManager constructor
     *
     * @param restAdapter rest adapter
     * @param context     context
     */
    public LocationApiManager(final RestAdapter restAdapter, final Context context) {
        this.mContext = context;
        this.mRestAdapter = restAdapter;
        // The service is created once here and shared by every Callable this manager hands out.
        this.mLocationWebService = mRestAdapter.create(ILocationWebService.class);
    }

    /**
     * Query for nearby geofences: post the user location
     * and request the geofences that are nearby the user
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>>
    postQueryForNearbyGeofences(final HashMap<String, Double> locationData,
                                final Callback<NearbyGeofencesResponse> callback) {
        Log.i("Location", "Execute post query for nearby geofences", mContext);
        // This method has no try block, so it never returns null; an exception from Log.i would
        // reach the caller instead.
        final String REQUEST_KEY = "POST_QUERY_FOR_NEARBY_GEOFENCES";
        Callable<Integer> request = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // locationData is captured by reference and not serialized before call runs.
                // Changes made to the map after this method returns are therefore what get sent.
                mLocationWebService.postQueryForNearbyGeofences("2.2.1", locationData, callback);
                return 1;
            }
        };

        return new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);
    }

    /**
     * Post beacons location
     * @param beaconsLocation information about the beacons
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>>
    postBeaconsLocation(final ArrayList<BeaconLocation> beaconsLocation,
                                final Callback<BeaconsLocationResponse> callback) {
        Log.i("Location", "Execute post beacons location", mContext);
        // The two keys differ, so a beacon post and a geofence query can wait in the queue side by
        // side. Two beacon posts cannot: the second is not queued.
        final String REQUEST_KEY = "POST_BEACONS_LOCATION";
        Callable<Integer> request = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                mLocationWebService.postBeaconsLocation("2.2.1", beaconsLocation, callback);
                return 1;
            }
        };

        return new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);
    }
}
