package com.welbezo.rest.service;

import com.welbezo.rest.model.location.GeofenceInfo;
import com.welbezo.rest.model.response.DeviceInfoResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class interacts with trigger API and returns the devices location information
 *
 */
public interface IDeviceWebService {

    /**
     * This API call sends the location information of the device from when it was inside a geofence
     * The server responds will the parameters that it wants to be tracked from the deivice.
     *
     * @param apiVersion           - the version of the API
     * @param geofenceInfo         - holds device bluetooth on/off info and geofence id
     * @param deviceInfoCallbackOut -  the response contain device bluetooth on/off info and geofence id etc
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/locations/regions/enter")
    void postDeviceInfo(@Path("apiVersion") String apiVersion,
                        @Body GeofenceInfo geofenceInfo,
                        Callback<DeviceInfoResponse> deviceInfoCallbackOut);

}
