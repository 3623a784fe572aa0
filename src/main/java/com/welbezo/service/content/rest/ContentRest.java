/*
 * Sends coupon metrics to the content server over Retrofit and keeps a local store of the ones
 * that could not be sent. A single metric is posted at once and written to the local DAO when the
 * request fails. Stored metrics are later posted in bulk as an event log and removed from the DAO
 * only once the server reports success. Both calls run asynchronously through the API manager, so
 * their outcome arrives in callbacks after the method returns.
 */
package com.welbezo.service.content.rest;

import android.content.Context;

import com.welbezo.db.dao.RealmContentMetricsDao;
import com.welbezo.db.dao.interfaces.IContentMetricsDao;
import com.welbezo.model.mapper.ContentMapper;
import com.welbezo.rest.ContentApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.rest.model.content.ContentEvent;
import com.welbezo.rest.model.response.CouponMetricsResponse;
import com.welbezo.rest.model.response.EventLogResponse;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContentRest {
    private WelbeZoApiManager mWelbeZoApiManager;
    private ContentApiManager mContentApiManager;

    private IContentMetricsDao contentMetricsDao;

    /**
     * The content API manager is taken from the given manager once, and the Realm-backed DAO is
     * opened with the given context.
     */
    public ContentRest(WelbeZoApiManager welbeZoApiManager, Context context) {
        mWelbeZoApiManager = welbeZoApiManager;
        mContentApiManager = welbeZoApiManager.getContentApiManager();

        contentMetricsDao = new RealmContentMetricsDao(context);
    }

    public void saveContentMetricsInCMS(final CouponMetrics couponMetrics) {
        try {
            Log.d("SaveCoup", "Store coupon metrics in db " + couponMetrics.toString(), mWelbeZoApiManager.getContext());
            // The request body sends the metric wrapped in a map under the key couponMetrics.
            HashMap<String, CouponMetrics> couponMetricsWrapper = new HashMap<String, CouponMetrics>();
            couponMetricsWrapper.put("couponMetrics", couponMetrics);

            mWelbeZoApiManager.executeRequest(mContentApiManager.postCouponMetrics(couponMetricsWrapper, new Callback<CouponMetricsResponse>() {

                @Override
                public void success(CouponMetricsResponse couponMetricsResponse, Response response) {
                    // A reply with result false is only logged. Unlike a transport failure, it is
                    // not saved for a later retry.
                    if (couponMetricsResponse.couponMetrics.result) {
                        com.welbezo.service.logging.Log.i("Content", "Coupon metrics successfully sent for coupon " + couponMetrics.getCouponId(), mWelbeZoApiManager.getContext());
                    } else {
                        com.welbezo.service.logging.Log.w("Content", "Coupon metrics failed with status " + couponMetricsResponse.couponMetrics.result + " and message " + couponMetricsResponse.couponMetrics.msg, mWelbeZoApiManager.getContext());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Storing the metric here lets saveLocalContentMetricsInCMS resend it later.
                    contentMetricsDao.addContentMetrics(couponMetrics);
                    Log.d("StoreMetrics", "Coupon metrics, trigger id is " + couponMetrics.getTriggerid(), mWelbeZoApiManager.getContext());

                    com.welbezo.service.logging.Log.e("Content", "Coupon metrics failed. Saved in db", error);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            // Exceptions thrown while building or enqueueing the request are logged and not
            // rethrown.
            Log.e("Exception", e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public void saveLocalContentMetricsInCMS(final ArrayList<CouponMetrics> couponMetricsList) {
        try {
            // Metrics are converted to event records and wrapped under the key eventLog for the
            // bulk post.
            ArrayList<ContentEvent> contentEventsList = ContentMapper.convertCouponMetricsToEvents(couponMetricsList);
            String EVENTS_LOG_ENTRY = "eventLog";
            HashMap<String, ArrayList<ContentEvent>> eventsLog = new HashMap<String, ArrayList<ContentEvent>>();
            eventsLog.put(EVENTS_LOG_ENTRY, contentEventsList);

            // Nothing is sent for an empty list.
            if (couponMetricsList != null && couponMetricsList.size() > 0) {
                mWelbeZoApiManager.executeRequest(mContentApiManager.postCouponMetricsLogs(eventsLog, new Callback<EventLogResponse>() {

                    @Override
                    public void success(EventLogResponse eventLogResponse, Response response) {
                        if (eventLogResponse.eventLog.result) {
                            Log.v("Content", "Post coupon metrics logs success", mWelbeZoApiManager.getContext());
                            // Only the metrics in this list are deleted, and only after the server
                            // confirms. On a false result or a failure they stay stored for the
                            // next attempt.
                            contentMetricsDao.deleteContentMetricsList(couponMetricsList);
                            Log.v("Content", "Coupon metrics entry deleted from db", mWelbeZoApiManager.getContext());
                        } else {
                            Log.w("Content", "Post coupon metrics failed with status " + eventLogResponse.eventLog.result + " and message " + eventLogResponse.eventLog.msg, mWelbeZoApiManager.getContext());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        com.welbezo.service.logging.Log.e("Content", "Post coupon metrics logs failed", mWelbeZoApiManager.getContext());
                    }
                }));
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
            e.printStackTrace();
        }
    }

}
