/*
 * Builds deferred account REST calls. Each public request method wraps one call on the Retrofit
 * account service in a Callable and pairs it with a fixed string key, and the caller decides when
 * to run it. Running the Callable only starts the asynchronous Retrofit call and returns 1; the
 * outcome arrives through the supplied Callback. Every call passes the API version string "2.2.1"
 * as its first argument. The account data request also reads the etag kept in shared preferences,
 * which setAccountDataEtag and getAccountDataEtag manage.
 */
package com.welbezo.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.rest.model.response.AccountResponse;
import com.welbezo.rest.model.response.DeviceTokenResponse;
import com.welbezo.rest.model.response.SysInfoResponse;
import com.welbezo.rest.model.response.UserMetricsResponse;
import com.welbezo.rest.service.IAccountWebService;
import com.welbezo.service.config.BeaconConfig;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Class used to manage Account Requests.
 */

public class AccountApiManager {

    /**
     * Retrofit proxy created once from the adapter in the constructor; every Callable built here
     * calls through it.
     */
    private final IAccountWebService mAccountWebService;

    /**
     * Default returned by getAccountDataEtag when no etag is stored, so callers get this marker
     * string instead of null.
     */
    private static final String NO_ETAG = "NO_ETAG";

    /**
     * Used to open shared preferences and passed to each Log.i call.
     */
    private Context mContext;

    /**
     * Nothing is fetched here: the constructor only opens the preferences file and creates the
     * service proxy, and both must be ready before any request method is used.
     */
    public AccountApiManager(RestAdapter restAdapter, Context context){
        mContext = context;
        // The file name and etag key match ContentApiManager's, so both classes read and write the
        // same stored etag.
        mSharedPreferences = mContext.getSharedPreferences(ACCOUNT_API_SH, Context.MODE_PRIVATE);
        mRestAdapter = restAdapter;
        mAccountWebService = mRestAdapter.create(IAccountWebService.class);
    }


    /**
     * Return The Callable to get account data
     * @param forceFetch true if should make a force fetch, else the system will insert etag to execute if data don't changed
     * @return The pair of key and Callable to get the data from server
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> getAccountDataRequest (final boolean forceFetch, final Callback<AccountResponse> callback) {
        // Any exception while building the entry is logged and the method returns null, so callers
        // must check for null before using the key or the Callable; every request method here
        // follows this pattern.
        try {

            Log.i("AccountAPIManager", "Execute get account data request", mContext);

            final String REQUEST_KEY = "Account_Data_Request";

            // With forceFetch the etag is null, so no stored version is sent. Otherwise the stored
            // etag is read now, when the request is built, not when the Callable runs. With an
            // empty preferences file this gives NO_ETAG.
            final String etag = forceFetch ? null : getAccountDataEtag();

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Starts the request; the response or error goes to callback, not to whoever
                    // invoked call().
                    mAccountWebService.getAccountData("2.2.1", etag, callback);
                    // The returned 1 carries no server result; it only marks that the call was
                    // issued.
                    return 1;
                }
            };

            // The key names the request kind, so building this request twice yields two entries
            // with the same key.
            return new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        return null;
    }


    /**
     * Builds the request that posts the given profile map as it is. The Callable holds the map
     * itself, not a copy, so changes made before it runs are part of what is sent.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postGenericUserProfile(final HashMap<String,Object> userProfile,
                                                                         final Callback<UserMetricsResponse> callback) {
        try {
            Log.i("AccountAPIManager", "Execute post generic user profile", mContext);
            final String REQUEST_KEY = "POST_GENERIC_USER_PROFILE";


            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    mAccountWebService.postGenericUserProfile("2.2.1", userProfile, callback);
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
     * Builds the push registration request; the two ids go into a new payload map each time the
     * Callable runs.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postPushDeviceId(final String deviceToken,
                                                                   final String ibmDeviceId,
                                                                   final Callback<DeviceTokenResponse> callback) {
        try {
            Log.i("AccountAPIManager", "Execute post push device id", mContext);
            final String REQUEST_KEY = "POST_PUSH_DEVICE_ID";


            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    HashMap<String,String> pushPayload = new HashMap<String, String>();
                    // These key strings are the field names the server receives; a null id is
                    // still put into the map, since HashMap accepts null values.
                    pushPayload.put("ibm_device_id", ibmDeviceId);
                    pushPayload.put("device_token", deviceToken);
                    mAccountWebService.postPushDeviceId("2.2.1", pushPayload, callback);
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
     * Builds the request that posts iBeacon system info, given as a three-level map of string keys
     * that ends in string values.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postIBeaconSysInfo(final HashMap<String, HashMap<String, HashMap<String, String>>> sysInfo,
                                                                        final Callback<SysInfoResponse> callback) {
        try {

            Log.i("AccountAPIManager", "Execute IBeacon post sys info", mContext);

            final String REQUEST_KEY = "POST_SYS_INFO";

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    mAccountWebService.postSysInfo("2.2.1", sysInfo, callback);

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
     * Posts Eddystone telemetry in the same nested map shape as postIBeaconSysInfo and reports
     * through the same SysInfoResponse callback type.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postEddystoneTLM(final HashMap<String, HashMap<String, HashMap<String, String>>> eddystoneTLM,
                                                                        final Callback<SysInfoResponse> callback) {
        try {
            Log.i("AccountAPIManager", "Execute Eddystone post sys info", mContext);
            final String REQUEST_KEY = "POST_SYS_INFO";

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {


                    mAccountWebService.postEddystoneTLM("2.2.1", eddystoneTLM, callback);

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
     * Returns the callable to post beacon info
     * @param sysId - systemId
     * @param rev - revision
     * @param beaconDetail - beacon details
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> postBeaconConfig(final String sysId, final int rev,
                                                                   final HashMap<String, HashMap<String, String>> beaconDetail,
                                                                   final Callback<ArrayList<BeaconConfig>> callback) {
        // Builds the request that posts beacon details for one system id and revision; the
        // callback receives a list of BeaconConfig.
        try {
            Log.i("AccountAPIManager", "Execute post beacon config", mContext);
            final String REQUEST_KEY = "POST_BEACON_CONFIG";

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    mAccountWebService.postBeaconConfig("2.2.1", sysId, rev, beaconDetail, callback);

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
     * Builds the request that fetches the beacon configuration for systemId; unlike
     * postBeaconConfig, its callback takes a single BeaconConfig.
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> getBeaconConfigs(final String systemId,
                                                                     final Callback<BeaconConfig> callback) {
        try {
            Log.i("AccountAPIManager", "Execute get beacon configs", mContext);
            final String REQUEST_KEY = "GET_BEACON_CONFIG";

            final Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    mAccountWebService.getBeaconConfigs("2.2.1", systemId, callback);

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
     * Read only in the constructor, to create the service proxy.
     */
    private RestAdapter mRestAdapter;

    /**
     * Holds the stored account data etag under ETAG_SH_ENTRY.
     */
    private SharedPreferences mSharedPreferences;

    private static final String ETAG_SH_ENTRY = "ETAG_SH_ENTRY";

    private static final String ACCOUNT_API_SH = "AccountApiSh";


    /**
     * Sets the Etag value of the Account Data
     */
    public void setAccountDataEtag(final String etag) {
        // apply updates the in-memory value at once and saves to disk in the background, so a
        // getAccountDataEtag right after sees the new value. Putting null removes the entry, which
        // makes the getter return NO_ETAG again.
        mSharedPreferences.edit().putString(ETAG_SH_ENTRY,etag).apply();
    }


    /**
     * Gets the Etag value of the account data
     */
    public String getAccountDataEtag() {
        // getAccountDataRequest calls this when it is not forced to fetch.
        return mSharedPreferences.getString(ETAG_SH_ENTRY, NO_ETAG);
    }

}
