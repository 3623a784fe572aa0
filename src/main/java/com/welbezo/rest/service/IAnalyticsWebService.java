package com.welbezo.rest.service;

import com.welbezo.rest.model.analytics.RealtimeData;
import com.welbezo.rest.model.analytics.TimingsMetrics;
import com.welbezo.rest.model.response.TimingsResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class sends the data collected for analytics
 *
 */
public interface IAnalyticsWebService {

    /**
     * This API call stores the entry exit time of the log
     *
     * @param apiVersion      - the version of the API
     * @param timings         - holds beacons uri and timings info
     * @param timingsResponse - the reponse that server sent with the timings.
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/metrics")
    void postBeaconsTimings(@Path("apiVersion") String apiVersion,
                            @Body TimingsMetrics timings,
                            Callback<TimingsResponse> timingsResponse);

    /**
     * This API call sends the realtime data
     *
     * @param apiVersion      - the version of the API
     * @param realtimeData    - holds the realtime data to send
     * @param timingsResponse - the reponse that server sent with the timings.
     */
    @POST("/api/v{apiVersion}/realtime")
    void postBeaconsRealtimeTimings(@Path("apiVersion") String apiVersion,
                                    @Body RealtimeData realtimeData,
                                    Callback<TimingsResponse> timingsResponse);
}
