package com.welbezo.rest.service;

import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.rest.model.content.ContentEvent;
import com.welbezo.rest.model.response.CouponMetricsResponse;
import com.welbezo.rest.model.response.EventLogResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Both methods post to the same /metrics endpoint and differ only in body and response type. A map
 * of CouponMetrics yields CouponMetricsResponse, and a map of ContentEvent lists yields
 * EventLogResponse. Each returns void and takes a Callback, so Retrofit runs it asynchronously.
 */
public interface IContentService {

    /**
     * This API call stores the data from various events
     *
     * @param apiVersion       - the version of the API
     * @param couponMetrics    - holds beacons major, minor values, events and time of occurrence. Etc
     * @param eventLogResponse -  the response contain status and message
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/metrics")
    void postCouponMetrics(@Path("apiVersion") String apiVersion,
                           @Body HashMap<String, CouponMetrics> couponMetrics,
                           Callback<CouponMetricsResponse> eventLogResponse);

    /**
     * This API call stores the data from various events
     *
     * @param apiVersion       - the version of the API
     * @param couponMetrics    - holds beacons major, minor values, events and time of occurrence. Etc
     * @param eventLogResponse -  the response contain status and message
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/metrics")
    void postCouponMetricsLogs(@Path("apiVersion") String apiVersion,
                               @Body HashMap<String, ArrayList<ContentEvent>> couponMetrics,
                               Callback<EventLogResponse> eventLogResponse);

}
