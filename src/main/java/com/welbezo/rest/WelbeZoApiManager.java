package com.welbezo.rest;

import android.content.Context;

import com.welbezo.rest.auth.TheOAuthManager;
import com.welbezo.rest.auth.listener.AuthListener;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.logging.Log;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Defines the welbeZo api manager class
 *
 */
public class WelbeZoApiManager implements AuthListener {

    /**
     * This is the single shared instance, created on the first getInstance call.
     */
    private static WelbeZoApiManager sInstance;
    private Context mContext;
    private RestAdapter mRestAdapter;

    private TheOAuthManager mAuthManager;
    private AccountApiManager mAccountApiManager;
    private ContentApiManager mContentApiManager;
    private LocationApiManager mLocationApiManager;
    private DeviceApiManager mDeviceApiManager;
    private AnalyticsApiManager mAnalyticsApiManager;
    private WayFinderApiManager mWayFinderApiManager;
    private LogsApiManager mLogsApiManager;

    private SyviBexSharedPref syviBexSharedPref;

    /**
     * Used to store calls when we are unauthorized. As soon as we have authentication token we can proceed with the
     * actual call.
     */
    private ConcurrentHashMap<String, Callable<Integer>> requestQueue = new ConcurrentHashMap<>();

    private WelbeZoApiManager(final Context context, final SyviBexSharedPref syviBexSharedPref) {
        this.mContext = context;

        final ApiEndpoint apiEndpoint = new ApiEndpoint(syviBexSharedPref);

        this.mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setRequestInterceptor(new RequestInterceptor() {
                    // This runs for each outgoing request and reads mAuthManager at that time, so
                    // that field must be set before any request is sent. It is assigned after the
                    // adapter is built.
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request) {
                        // Add auth header
                        if (mAuthManager.isAuthorized()) {
                            // The header is added only when authorized. Otherwise the request goes
                            // out without Authorization.
                            final String authHeader = "Bearer " + mAuthManager.getAccessToken().getAccessToken();
                            request.addHeader("Authorization", authHeader);
                        }

                        String agent = System.getProperty("http.agent");
                        // The system property can be unset, so fall back to a fixed value and
                        // never send a null User-Agent.
                        if (agent == null)  agent = "Android";

                        request.addHeader("User-Agent", agent);
                    }
                })
                // Headers and bodies carry the access token and credentials, so only the request line is logged
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        this.syviBexSharedPref = syviBexSharedPref;
        this.mAuthManager = new TheOAuthManager(mRestAdapter, this.syviBexSharedPref, mContext);
        // Registering this instance is what makes onAuthorized flush the requests held while
        // unauthorized.
        mAuthManager.addAuthListener(WelbeZoApiManager.this);
        // All sub-managers share the one adapter, and with it the endpoint and the interceptor
        // above.
        this.mAccountApiManager = new AccountApiManager(mRestAdapter, mContext);
        this.mContentApiManager = new ContentApiManager(mRestAdapter, mContext);
        this.mLocationApiManager = new LocationApiManager(mRestAdapter, mContext);
        this.mDeviceApiManager = new DeviceApiManager(mRestAdapter, mContext);
        this.mAnalyticsApiManager = new AnalyticsApiManager(mRestAdapter, mContext);
        this.mWayFinderApiManager = new WayFinderApiManager(mRestAdapter, mContext);
        this.mLogsApiManager = new LogsApiManager(mRestAdapter, mContext);
        Log.i("SDKFlow", "WelbeZoApi Manager initialized", mContext);
    }

    /**
     * Singleton class
     */
    public static WelbeZoApiManager getInstance(final Context context, final SyviBexSharedPref syviBexSharedPref) {
        // Arguments of later calls are ignored. The instance keeps the first context and
        // preferences.
        if (sInstance == null) {
            sInstance = new WelbeZoApiManager(context, syviBexSharedPref);
        }
        return sInstance;
    }

    /**
     * Sets auth data
     */
    public void setAuthData(final AuthData authData) {
        this.mAuthManager.setAuthData(authData);
    }

    /**
     * logs out the user
     */

    public void logOut() {
        this.mAuthManager.logOut();
    }

    /**
     * Execute the request if on execution it will not find unauthorized exception it will be removed from requestQueue.
     * It this request is not in requestQueue it will be added.
     *
     * @param request - holder of the requests (Simple Entry)
     */
    public void executeRequest(final AbstractMap.SimpleEntry<String, Callable<Integer>> request) {
        Log.d("RestApiCalls", "Execute request -> init", mContext);
        // This uses the same lock as onAuthorized, so queue checks and updates don't interleave
        // with a flush. The lock is reentrant, which lets onAuthorized call back in here.
        synchronized (requestQueue) {
            Callable<Integer> requestBody = request.getValue();
            final String requestKey = request.getKey();

            if (this.mAuthManager.isAuthorized()) {
                // If authorized we can execute the request
                try {
                    Log.d("RestApiCalls", "Execute request -> is authorized", mContext);
                    // This runs on the calling thread and, for these callables, only starts the
                    // request. If it throws, the exception is logged and the entry still leaves
                    // the queue, so the request is not retried.
                    requestBody.call();
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage(), e);
                }

                // Drop the queued copy once it has been run. This is a no-op when the request was
                // never queued.
                if (requestQueue.containsKey(requestKey)) {
                    requestQueue.remove(requestKey);
                }
            } else {
                Log.w("RestApiCalls", "Execute request -> unauthorized", mContext);
                // Authenticate
                this.mAuthManager.authenticate();
                // Add request to queue
                if (!requestQueue.containsKey(requestKey)) {
                    // The first request per key wins. A later one with the same key is dropped
                    // while waiting, not merged or replaced.
                    requestQueue.put(requestKey, requestBody);
                }
            }
        }
    }

    @Override
    public void onAuthorized() {
        Log.d("RestApiCalls", "Token generated -> app authorized", mContext);
        synchronized (requestQueue) {
            // ConcurrentHashMap iterators tolerate the removals executeRequest makes during this
            // loop, so no ConcurrentModificationException is thrown.
            Iterator<Map.Entry<String, Callable<Integer>>> iterator = requestQueue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Callable<Integer>> requestAsHashMapEntry = iterator.next();
                //cast Map.Entry<String, Callable<Integer>> to AbstractMap.SimpleEntry<String, Callable<Integer>>
                AbstractMap.SimpleEntry<String, Callable<Integer>> request =
                        new AbstractMap.SimpleEntry<String, Callable<Integer>>
                                (requestAsHashMapEntry.getKey(), requestAsHashMapEntry.getValue());
                // If authorization has been lost again by now, the entry stays queued and another
                // authentication is started.
                executeRequest(request);
            }
        }
    }

    /**
     * Queued requests are kept and wait for the next onAuthorized.
     */
    @Override
    public void onUnauthorized() {
    }

    /**
     * Returns an instance of AccountApiManager
     */
    public AccountApiManager getAccountApiManager() {
        return mAccountApiManager;
    }

    /**
     * Returns an instance of ContentApiManager
     */
    public ContentApiManager getContentApiManager() {
        return mContentApiManager;
    }

    /**
     * Returns an instance of LocationApiManager
     */
    public LocationApiManager getLocationApiManager() {
        return mLocationApiManager;
    }

    /**
     * Returns an instance of DeviceApiManager
     */
    public DeviceApiManager getDeviceApiManager() {
        return mDeviceApiManager;
    }

    /**
     * Returns an instance of AnalyticsApiManager
     */
    public AnalyticsApiManager getAnalyticsApiManager() {
        return mAnalyticsApiManager;
    }


    /**
     * Returns an instance of WayFinderApiManager
     */
    public WayFinderApiManager getmWayFinderApiManager() {
        return mWayFinderApiManager;
    }

    /**
     * Returns an instance of LogsApiManager
     */
    public LogsApiManager getLogsApiManager() { return mLogsApiManager;}

    /**
     * Returns an instance of context
     */
    public Context getContext() {
        return this.mContext;
    }
}
