/*
 * Builds deferred analytics uploads. Each method wraps in a Callable one Retrofit call that posts
 * timing data with API version "2.2.1", pairs it with a string key, and returns null if building
 * the entry throws. Running the Callable only starts the call and returns 1; results come back
 * through the given Callback.
 */
package com.welbezo.rest;

import android.content.Context;

import com.welbezo.rest.model.analytics.RealtimeData;
import com.welbezo.rest.model.analytics.TimingsMetrics;
import com.welbezo.rest.model.response.TimingsResponse;
import com.welbezo.rest.service.IAnalyticsWebService;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Manager for analytics requests.
 */
public class AnalyticsApiManager {

    /**
     * Created once in the constructor from the passed RestAdapter; both request methods call
     * through it.
     */
    private final IAnalyticsWebService mAnalyticsWebService;

    public AnalyticsApiManager(RestAdapter restAdapter, Context context){
        mContext = context;
        mRestAdapter = restAdapter;
        mAnalyticsWebService = mRestAdapter.create(IAnalyticsWebService.class);
    }

    /**
     * Read only in the constructor, to create the service proxy.
     */
    private RestAdapter mRestAdapter;

    /**
     * Passed to each Log.i call.
     */
    private Context mContext;

    /**
     * Get the Request for Post Beacons Timings
     * @param timings the timings metrics data
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postBeaconsTimings(final TimingsMetrics timings,
                                                                     final Callback<TimingsResponse> callback) {
        // Exceptions while building the entry are logged and null is returned, so callers must
        // check for null.
        try {
            Log.i("AnalyticsAPIManager", "Execute post beacons timings", mContext);
            final String REQUEST_KEY = "POST_BEACONS_TIMINGS";


            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The timings object is held as given, not copied, so edits made to it before
                    // the Callable runs are sent too.
                    mAnalyticsWebService.postBeaconsTimings("2.2.1", timings, callback);
                    return 1;
                }
            };

            return new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Same flow as postBeaconsTimings but for realtime data, under its own key; its log line uses
     * the tag Analytics rather than AnalyticsAPIManager.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postBeaconsRealtimeTimings(final RealtimeData realtimePayload,
                                                                             final Callback<TimingsResponse> callback) {
        try {
            Log.i("Analytics", "Execute post realtime timings", mContext);
            final String REQUEST_KEY = "POST_BEACONS_REALTIME_TIMINGS";

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    mAnalyticsWebService.postBeaconsRealtimeTimings("2.2.1", realtimePayload, callback);
                    return 1;
                }
            };

            return new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        return null;
    }

}
