/*
 * Builds deferred way-finder requests: one fetches the account's beacons, the other posts a start
 * and end point of interest to get a path. Each method returns a fixed key paired with a Callable
 * that calls the way-finder service only when invoked. WelbeZoApiManager.executeRequest runs that
 * Callable at once or queues it by key until authorization. Replies arrive through the Retrofit
 * callback passed in, and a failure while building an entry yields null.
 */
package com.welbezo.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.rest.model.wayfinder.PointOfInterestWrapper;
import com.welbezo.rest.model.wayfinder.responese.PathResponse;
import com.welbezo.rest.model.wayfinder.responese.PoiResponse;
import com.welbezo.rest.service.IWayFinderWebService;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Defines the wayfinder api manager class
 *
 */
public class WayFinderApiManager {

    private static final String ACCOUNT_API_SH = "AccountApiSh";

    private Context mContext;
    private RestAdapter mRestAdapter;
    /**
     * The service that implements the API requests
     */
    private final IWayFinderWebService mWayFinderWebService;

    private SharedPreferences mSharedPreferences;

    /**
     * WayFinderApiManager constructor
     *
     * @param restAdapter rest adapter
     * @param context     context
     */
    public WayFinderApiManager(final RestAdapter restAdapter, final Context context) {
        this.mContext = context;
        // This constructor dereferences context at once, so a null context fails here rather than
        // later. MODE_PRIVATE keeps the preferences file private to the app.
        this.mSharedPreferences = mContext.getSharedPreferences(ACCOUNT_API_SH, Context.MODE_PRIVATE);
        this.mRestAdapter = restAdapter;
        this.mWayFinderWebService = mRestAdapter.create(IWayFinderWebService.class);
    }

    /**
     * Request the account beacons
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> getAccountBeaconsRequest(final Callback<PoiResponse> callback) {

        AbstractMap.SimpleEntry<String, Callable<Integer>> requestSimpleEntry = null;
        try {
            Log.i("AccountAPIManager", "Execute get account data request", mContext);
            final String REQUEST_KEY = "Account_Beacon_Request";
            Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // No body is sent: the request carries only the fixed first argument and the
                    // callback, which receives the PoiResponse.
                    mWayFinderWebService.getAccountBeacons("2.2.1", callback);
                    return 1;
                }
            };

            requestSimpleEntry = new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        return requestSimpleEntry;
    }

    /**
     * Post request to send the poi paths
     * @param startPoint - the point where the path starts
     * @param endPoint - the point where the path ends
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> setPoiPathsRequest(final PointOfInterest startPoint,
                                                                                 final PointOfInterest endPoint,
                                                                                 final Callback<PathResponse> callback) {

        AbstractMap.SimpleEntry<String, Callable<Integer>> requestSimpleEntry = null;
        try {
            Log.i("AccountAPIManager", "Execute post pathPOIs request", mContext);
            // Every path request uses this same key. While unauthorized, a second start/end pair
            // is not queued, and only the first pair is sent after authorization.
            final String REQUEST_KEY = "PATH_POI_REQUEST";
            // The wrapper is assembled when the entry is built, not inside call, so it is ready
            // before the request may wait in the queue.
            final PointOfInterestWrapper pointOfInterestWrapper = new PointOfInterestWrapper();
            pointOfInterestWrapper.setEndPoint(endPoint);
            pointOfInterestWrapper.setStartPoint(startPoint);
            Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    mWayFinderWebService.sendPathPoints("2.2.1", pointOfInterestWrapper, callback);
                    return 1;
                }
            };

            requestSimpleEntry = new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }

        return requestSimpleEntry;
    }
}
