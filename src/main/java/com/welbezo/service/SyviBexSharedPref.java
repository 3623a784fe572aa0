/*
 * Keeps the service's settings in a private SharedPreferences file as typed store and load pairs:
 * authentication mode and demo token, beacon and coupon retrieval flags, the receive state,
 * logging strategy, client credentials, API endpoint and install id. Writes use apply, which
 * changes the in-memory values at once and saves to disk in the background. Unset flags read as
 * false, the two enums start from CLIENT_SECRET_BASED and PRODUCTION before conversion, and the
 * demo token reads as null. The endpoint and install id fall back to computed values that are not
 * saved.
 */
package com.welbezo.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.service.logging.LoggingStrategy;
import com.welbezo.utilities.Utilities;

public class SyviBexSharedPref {

    /**
     * Name of the preferences file; values already saved under it would no longer be read if it
     * changed.
     */
    private static final String SH_ONYX_SERVICE = "SH_ONYX_SERVICE";
    private static final String SH_AUTHENTICATION_MODE_ENTRY = "AUTHENTICATION_MODE";
    private static final String SH_AUTHENTICATION_EXTRA_DATA_ENTRY = "AUTHENTICATION_EXTRA_DATA";
    private static final String SH_BEACONS_FLAG_ENTRY = "BEACONS_FLAG_ENTRY";
    private static final String DEBUG_FLAG_KEY = "debug_flag_key";
    private static final String SH_COUPONS_FLAG_ENTRY = "COUPONS_FLAG_ENTRY";
    private static final String SH_BEACONSR_STATE = "SH_BEACONSR_STATE";
    private static final String DB_LOG_COUNTER = "db_log_counter";
    private final static String API_ENDPOINT_KEY = "api_endpoint_key";
    private final static String CLIENT_ID_KEY = "client_id_key";
    private final static String SECRET_KEY = "secret_key";
    private final static String INSTALL_ID_KEY = "install_id_key";
    /**
     * Sentinel defaults marking a key as unset; client id and secret hand them to callers, while
     * endpoint and install id replace them.
     */
    private final static String NO_API_ENDPOINT = "no_api_endpoint";
    private final static String NO_CLIENT_ID = "no_client_id";
    private final static String NO_SECRET = "no_secret";
    private final static String NO_INSTALL_ID = "no_install_id";

    private SharedPreferences mSharedPreferences;
    private Context context;

    public SyviBexSharedPref(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.mSharedPreferences = context.getSharedPreferences(SH_ONYX_SERVICE, Context.MODE_PRIVATE);
        // Kept only to generate an install id when none is stored.
        this.context = context;
    }

    public void storeAuthenticationMode(AuthenticationMode authenticationMode) {
        // The enum is stored by its toString and read back through convertToEnum, so the two must
        // stay in agreement; a null mode throws here.
        mSharedPreferences.edit().putString(SH_AUTHENTICATION_MODE_ENTRY, authenticationMode.toString()).apply();
    }

    public AuthenticationMode loadAuthenticationMode() {
        String authenticationModeString = mSharedPreferences.getString(SH_AUTHENTICATION_MODE_ENTRY, AuthenticationMode.CLIENT_SECRET_BASED.toString());
        return AuthenticationMode.convertToEnum(authenticationModeString);
    }

    public void storeDemoToken(String authenticationExtraData) {
        mSharedPreferences.edit().putString(SH_AUTHENTICATION_EXTRA_DATA_ENTRY, authenticationExtraData).apply();
    }

    public String loadDemoToken() {
        // With no token stored this returns null, which setupWebServiceCredentials passes on
        // unchanged.
        return mSharedPreferences.getString(SH_AUTHENTICATION_EXTRA_DATA_ENTRY, null);
    }

    public void storeBeaconsFlag(boolean beaconsFlag) {
        mSharedPreferences.edit().putBoolean(SH_BEACONS_FLAG_ENTRY, beaconsFlag).apply();
    }

    public boolean loadBeaconsFlag() {
        return mSharedPreferences.getBoolean(SH_BEACONS_FLAG_ENTRY, false);
    }

    public void storeDebugFlag(LoggingStrategy debugFlag) {
        mSharedPreferences.edit().putString(DEBUG_FLAG_KEY, debugFlag.toString()).apply();
    }

    public LoggingStrategy loadDebugFlag() {
        String debugFlag = mSharedPreferences.getString(DEBUG_FLAG_KEY, LoggingStrategy.PRODUCTION.toString());
        return LoggingStrategy.convertToEnum(debugFlag);
    }

    public void storeCouponsFlag(boolean couponsFlag) {
        mSharedPreferences.edit().putBoolean(SH_COUPONS_FLAG_ENTRY, couponsFlag).apply();
    }

    public boolean loadCouponsFlag() {
        return mSharedPreferences.getBoolean(SH_COUPONS_FLAG_ENTRY, false);
    }

    public void storeBeaconsRcvState(boolean bcnRcvState) {
        mSharedPreferences.edit().putBoolean(SH_BEACONSR_STATE, bcnRcvState).apply();
    }

    public boolean loadBeaconsRcvState() {
        // True means beacon receiving is stopped, and SyviBex then leaves scanning off when
        // Bluetooth turns on.
        return mSharedPreferences.getBoolean(SH_BEACONSR_STATE, false);
    }

    public void setClientID(String clientID) {
        mSharedPreferences.edit().putString(CLIENT_ID_KEY, clientID).apply();
    }

    public String getClientID() {
        return mSharedPreferences.getString(CLIENT_ID_KEY, NO_CLIENT_ID);
    }

    public void setSecret(String secret) {
        mSharedPreferences.edit().putString(SECRET_KEY, secret).apply();
    }
    public String getSecret() {
        return mSharedPreferences.getString(SECRET_KEY, NO_SECRET);
    }

    public void setAPIEndpoint(String endpoint) {
        mSharedPreferences.edit().putString(API_ENDPOINT_KEY, endpoint).apply();
    }

    public String getAPIEndpoint() {
        String apiEndpoint = mSharedPreferences.getString(API_ENDPOINT_KEY, NO_API_ENDPOINT);
        // A stored value equal to the sentinel text is treated as unset as well.
        if(apiEndpoint.equals(NO_API_ENDPOINT)) {
            // The base URL is returned but not stored, so it is looked up again on every call.
            apiEndpoint = Utilities.getBaseUrl();
        }
        return apiEndpoint;
    }

    public void setInstallID(String installID) {
        mSharedPreferences.edit().putString(INSTALL_ID_KEY, installID).apply();
    }

    public String getInstallId() {
        String installID = mSharedPreferences.getString(INSTALL_ID_KEY, NO_INSTALL_ID);
        if (installID.equals(NO_INSTALL_ID)) {
            // The generated id is not written back; it stays unsaved until setInstallID is called.
            installID = Utilities.getUniqueId(context);
        }
        return installID;
    }
}
