package com.welbezo.rest.service;

import com.welbezo.rest.model.response.AccountResponse;
import com.welbezo.rest.model.response.DeviceTokenResponse;
import com.welbezo.rest.model.response.SysInfoResponse;
import com.welbezo.rest.model.response.UserMetricsResponse;
import com.welbezo.service.config.BeaconConfig;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class loads Account details from the cloud
 *
 */
public interface IAccountWebService {

    /**
     * This method posts the generic user profile metrics
     *
     * @param apiVersion            - the version of the API to talk to.
     * @param genericProfileRequest - the user profile data to send
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/metrics")
    public void postGenericUserProfile(
            @Path("apiVersion") String apiVersion,
            @Body HashMap<String, Object> genericProfileRequest,
            Callback<UserMetricsResponse> userMetricsResponseCallback);

    /**
     * This method will load the config data from the server.
     * The server will return the account associated with the token provided in the
     * request header
     *
     * @param apiVersion - the version of the API to talk to.
     * @param etag       - the etag to send to the server to check updates
     */
    @GET("/api/v{apiVersion}/account")
    public void getAccountData(
            @Path("apiVersion") String apiVersion,
            @Header("Etag") String etag,
            Callback<AccountResponse> callback);

    /**
     * This method will load the config data from the server.
     * The server will return the overrid config parameters to set on the beacon.
     *
     * @param apiVersion - the version of the API to talk to.
     * @param sysId      - the system id of the beacon
     */
    @GET("/api/v{apiVersion}/beacons/{sysId}/configs/0")
    public void getBeaconConfigs(
            @Path("apiVersion") String apiVersion,
            @Path("sysId") String sysId,
            Callback<BeaconConfig> callback);

    /**
     * This method will push the config of a beacon to the user cloud
     *
     * @param apiVersion - the version of the API to talk to.
     * @param sysId      - the system id of the beacon
     * @param rev        - the config revision
     * @param sysInfo    - the config info discovered.
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/beacons/{sysId}/configs/{rev}")
    public void postBeaconConfig(
            @Path("apiVersion") String apiVersion,
            @Path("sysId") String sysId,
            @Path("rev") int rev,
            @Body HashMap<String, HashMap<String, String>> sysInfo,
            Callback<ArrayList<BeaconConfig>> callback);

    /**
     * This method will push the recent discovered beacons details to the user cloud
     *
     * @param apiVersion - the version of the API to talk to.
     * @param sysInfo    - the sysinfo data map discovered.
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/beacons/sync")
    public void postSysInfo(
            @Path("apiVersion") String apiVersion,
            @Body HashMap<String, HashMap<String, HashMap<String, String>>> sysInfo,
            Callback<SysInfoResponse> callback);

    /**
     * This method will push the recent discovered eddystone TLM details to the user cloud
     *
     * @param apiVersion - the version of the API to talk to.
     * @param sysInfo    - the sysinfo data map discovered.
     */
    @Headers("Content-Type: application/vnd.api+json")
    @POST("/api/v{apiVersion}/beacons/telemetrics/sync")
    public void postEddystoneTLM(
            @Path("apiVersion") String apiVersion,
            @Body HashMap<String, HashMap<String, HashMap<String, String>>> sysInfo,
            Callback<SysInfoResponse> callback);

    /**
     * To push the consumers device token.
     *
     * @param apiVersion      - the versionof the API.
     * @param deviceTokenInfo - holds the device token info
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v{apiVersion}/consumer/save-device-token")
    public void postPushDeviceId(
            @Path("apiVersion") String apiVersion,
            @Body HashMap<String, String> deviceTokenInfo,
            Callback<DeviceTokenResponse> callback);

}
