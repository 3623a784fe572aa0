/*
 * Wraps the device-info POST as a deferred request. postDeviceInfo sends nothing itself: it
 * returns a fixed key paired with a Callable. WelbeZoApiManager.executeRequest runs that Callable
 * at once when authorized; otherwise it queues the Callable under the key until onAuthorized
 * replays the queue. The server's reply goes to the Retrofit callback, not to the Callable's
 * return value.
 */
package com.welbezo.rest;

import android.content.Context;

import com.welbezo.rest.model.location.GeofenceInfo;
import com.welbezo.rest.model.response.DeviceInfoResponse;
import com.welbezo.rest.service.IDeviceWebService;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Defines the device api manager class
 *
 */

public class DeviceApiManager {

    private Context mContext;
    private RestAdapter mRestAdapter;
    /**
     * The service that implements the API requests
     */
    private final IDeviceWebService mDeviceWebService;

    /**
     * DeviceApiManager constructor
     *
     * @param restAdapter rest adapter
     * @param context     context
     */
    public DeviceApiManager(final RestAdapter restAdapter, final Context context) {
        this.mContext = context;
        this.mRestAdapter = restAdapter;
        // Retrofit builds the service from the interface, so every call uses this adapter's
        // endpoint and request interceptor.
        this.mDeviceWebService = mRestAdapter.create(IDeviceWebService.class);
    }

    /**
     * Post a request to send the device info
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>>
    postDeviceInfo(final GeofenceInfo deviceInfo,
                     final Callback<DeviceInfoResponse> callback) {
        AbstractMap.SimpleEntry<String, Callable<Integer>> requestSimpleEntry = null;
        try {
            Log.i("DeviceAPIManager", "Execute post device info request", mContext);
            // Because the key is fixed, executeRequest keeps at most one device-info request while
            // unauthorized. A later one with this key is not queued, so the first deviceInfo and
            // callback are the ones that run.
            final String REQUEST_KEY = "POST_DEVICE_INFO";
            Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    mDeviceWebService.postDeviceInfo("2.2.1", deviceInfo, callback);
                    return 1;
                }
            };

            // If anything above throws, the catch logs it and null is returned, so callers must
            // check the result.
            requestSimpleEntry = new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }

        return requestSimpleEntry;
    }
}
