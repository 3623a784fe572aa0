/*
 * Builds deferred content uploads and keeps a content etag. Coupon metrics and their event logs
 * are each wrapped in a Callable that posts them through the Retrofit content service with API
 * version "2.2.1", paired with a string key. Running the Callable only starts the call, and the
 * Callback gets the response. The etag lives in the AccountApiSh preferences file under
 * ETAG_SH_ENTRY, the same file and key AccountApiManager uses, so both managers read and write one
 * stored value.
 */
package com.welbezo.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.rest.model.content.ContentEvent;
import com.welbezo.rest.model.response.CouponMetricsResponse;
import com.welbezo.rest.model.response.EventLogResponse;
import com.welbezo.rest.service.IContentService;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/*
 * This class manages all requests related to content such as metrics and logs to the welbezo server.
 */


public class ContentApiManager {

    /**
     * Read only in the constructor, to create mContentService.
     */
    private RestAdapter mRestAdapter;

    /**
     * Retrofit proxy for the content endpoints; both post methods call it when their Callable
     * runs.
     */
    private IContentService mContentService;

    private SharedPreferences mSharedPreferences;

    /**
     * Same file name as AccountApiManager uses, so both classes share this preferences file.
     */
    private static final String ACCOUNT_API_SH = "AccountApiSh";

    private static final String ETAG_SH_ENTRY = "ETAG_SH_ENTRY";

    /**
     * Default returned by getContentDataEtag when no etag is stored.
     */
    private static final String NO_ETAG = "NO_ETAG";

    private Context mContext;

    /**
     * Constructor for the ContentApiManager
     */
    public ContentApiManager(RestAdapter restAdapter, Context context){
        // The context must be set first, because the next line uses it to open the preferences
        // file.
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(ACCOUNT_API_SH, Context.MODE_PRIVATE);
        mRestAdapter = restAdapter;
        mContentService = mRestAdapter.create(IContentService.class);
    }

    /**
     * Gets the request for posting the coupon metrics data
     * @param couponMetrics - the coupon metrics data
     * @return SimpleEntry - the request
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postCouponMetrics(final HashMap<String, CouponMetrics> couponMetrics,
                                                                    final Callback<CouponMetricsResponse> callback) {
        // If building the entry throws, the exception is logged and null is returned, so callers
        // must check for null.
        try {
            Log.i("ContentApiManager", "Execute post coupon metrics", mContext);
            final String REQUEST_KEY = "POST_COUPON_METRICS";


            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // Starts the asynchronous call with the metrics map as it stands when the
                    // Callable runs; the 1 returned below only means the call was issued.
                    mContentService.postCouponMetrics("2.2.1", couponMetrics, callback);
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
     * Gets the request for posting the coupon metrics logs
     * @param couponMetricsLogs - the coupon metrics logs
     * @return SimpleEntry - the request
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postCouponMetricsLogs(final HashMap<String, ArrayList<ContentEvent>> couponMetricsLogs,
                                                                    final Callback<EventLogResponse> callback) {
        // Same flow as postCouponMetrics; the payload maps string keys to lists of ContentEvent,
        // such as those built by ContentMapper.convertCouponMetricsToEvents.
        try {
            Log.i("ContentApiManager", "Execute post coupon metrics logs", mContext);
            final String REQUEST_KEY = "POST_COUPON_METRICS_LOGS";


            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    mContentService.postCouponMetricsLogs("2.2.1", couponMetricsLogs, callback);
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
     * set the content data's etag
     */
    public void setContentDataEtag(final String etag) {
        // Putting null removes the entry, so the getter then returns NO_ETAG; apply saves in the
        // background, but the new value can be read at once.
        mSharedPreferences.edit().putString(ETAG_SH_ENTRY,etag).apply();
    }

    /**
     * Gets the etag data of the content data
     */
    public String getContentDataEtag() {
        // Reads the same entry as AccountApiManager.getAccountDataEtag, so the result may be an
        // etag that class stored.
        return mSharedPreferences.getString(ETAG_SH_ENTRY, NO_ETAG);
    }

}
