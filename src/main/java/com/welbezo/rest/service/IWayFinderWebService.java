package com.welbezo.rest.service;

import com.welbezo.rest.model.wayfinder.PointOfInterestWrapper;
import com.welbezo.rest.model.wayfinder.responese.PathResponse;
import com.welbezo.rest.model.wayfinder.responese.PoiResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class loads Wayfinder details from the cloud
 *
 */
public interface IWayFinderWebService {

    /**
     * This method will load the beacon info
     *
     * @param apiVersion - the version of the API to talk to.
     */
    @GET("/api/v{apiVersion}/beacons")
    public void getAccountBeacons(
            @Path("apiVersion") String apiVersion,
            Callback<PoiResponse> callback);

    /**
     * This method will send start and end points to the cloud
     *
     * @param apiVersion - the version of the API to talk to.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v{apiVersion}/paths/find")
    public void sendPathPoints(
            @Path("apiVersion") String apiVersion,
            @Body PointOfInterestWrapper poi,
            Callback<PathResponse> callback);

}
