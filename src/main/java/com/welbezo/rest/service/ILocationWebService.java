package com.welbezo.rest.service;

import com.welbezo.rest.model.response.BeaconsLocationResponse;
import com.welbezo.rest.model.response.NearbyGeofencesResponse;
import com.welbezo.service.location.BeaconLocation;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class interacts with trigger API and returns the devices location information
 *
 */
public interface ILocationWebService {

    /**
     * This API call sends the location information of the Beacons discovered by the device.
     * The server responds will the http response code
     *
     * @param apiVersion      - the version of the API
     * @param beaconLocation  - holds beacons location parameters
     * @param responseBackOut -  the response contain the result and message of the update
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/beacons/location-update")
    void postBeaconsLocation(@Path("apiVersion") String apiVersion,
                             @Body ArrayList<BeaconLocation> beaconLocation,
                             Callback<BeaconsLocationResponse> responseBackOut);

    /**
     * This API call sends the location information of the device geofence pair
     * The server responds will the parameters that it wants to be tracked from the deivice.
     *
     * @param apiVersion           - the version of the API
     * @param geofeneRegionOut     -  holds the parameters to be sent out {lat, lng, accuracy}
     * @param geofenceRegionsInfo -  the response contain the geofence regions info near this devices position
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/locations/regions/check")
    void postQueryForNearbyGeofences(@Path("apiVersion") String apiVersion,
                                     @Body HashMap<String, Double> geofeneRegionOut,
                                     Callback<NearbyGeofencesResponse> geofenceRegionsInfo);

}
