/*
 * Obtains, stores and checks OAuth access tokens in either a client-secret or a PIN mode chosen
 * through setAuthData. authenticate posts a token request through the Retrofit service and returns
 * at once. The shared accessTokenCallback later saves a usable token as JSON through
 * OAuthManagerPersistence, notifies listeners and broadcasts an authorized intent. isAuthorized
 * and getAccessToken read that stored token back under the current mode. The
 * authenticationInProgress flag is set by authenticate and cleared by either callback branch, and
 * it stops a second request from starting while one is pending.
 */
package com.welbezo.rest.auth;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welbezo.rest.auth.listener.AuthListener;
import com.welbezo.rest.auth.persistence.OAuthManagerPersistence;
import com.welbezo.rest.auth.service.IAuthWebService;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.oauth.AccessToken;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheOAuthManager {

    /**
     * Both request paths report here, and every branch ends by clearing authenticationInProgress
     * so that authenticate can start the next request.
     */
    Callback<AccessToken> accessTokenCallback = new Callback<AccessToken>() {
        @Override
        public void success(AccessToken token, Response response) {

            if (token != null) {
                // A zero expiresIn is rejected: the token is neither stored nor passed to
                // listeners, and an unauthorized broadcast is sent instead.
                if (token.getExpiresIn() == 0) {
                    Log.e("SDKFlow", "Token obtained from CMS is invalid", mContext);

                    sendBroadcastRequestUnauthorized();
                } else {
                    // Runs before toJson below so that the stored copy includes what setExpireDate
                    // records; isTokenInvalid reads getExpireDate from that stored copy.
                    token.setExpireDate();
                    Log.i("SDKFlow", "Token is valid.", mContext);

                    mOAuthManagerPersistence.storeAccessToken(mAuthenticationMode, gson.toJson(token));

                    // Listeners are told only about accepted tokens; failures, null bodies and
                    // zero-expiry tokens reach no listener.
                    for (AuthListener authListener : mAuthListeners) {
                        authListener.onAuthorized();
                    }

                    sendBroadcastRequestAuthorized();
                }
            } else {
                Log.e("Exception", "Token obtained from CMS is invalid", mContext);
            }

            authenticationInProgress = false;
        }

        @Override
        public void failure(RetrofitError retrofitError) {

            Log.e("SDKFlow", "Request for new access token failed", mContext);

            authenticationInProgress = false;
        }
    };
    private ArrayList<AuthListener> mAuthListeners = new ArrayList<AuthListener>();
    /**
     * Null until setAuthData runs; it chooses both the token storage slot and the request that
     * authenticate sends.
     */
    private AuthenticationMode mAuthenticationMode;
    private RestAdapter mRestAdapter;
    private IAuthWebService mAuthWebService;
    private SyviBexSharedPref syviBexPersistence;
    private OAuthManagerPersistence mOAuthManagerPersistence;
    private Context mContext;
    private Boolean authenticationInProgress = Boolean.valueOf(false);
    private Gson gson = new Gson();

    public TheOAuthManager(RestAdapter restAdapter, SyviBexSharedPref syviBexSharedPref,
                           Context context) {
        mContext = context;
        mOAuthManagerPersistence = new OAuthManagerPersistence(context);

        this.syviBexPersistence = syviBexSharedPref;
        this.mRestAdapter = restAdapter;
        mAuthWebService = mRestAdapter.create(IAuthWebService.class);

        Log.i("SDKFlow", "Authentication Manager initialized", mContext);
    }

    /**
     * Sets authentication data.
     */
    public void setAuthData(AuthData authData) {

        mAuthenticationMode = authData.getAuthenticationMode();

        // Only PIN mode stores the demo token, which authenticateBasedOnPin later reads back as
        // the pin; other modes leave any stored pin in place.
        if (mAuthenticationMode == AuthenticationMode.PIN_BASED) {
            mOAuthManagerPersistence.storePin(authData.getDemoToken());
        }
    }

    /**
     * Log out
     */
    public void logOut() {
        // Storing null removes the SharedPreferences entries, so loadPin then returns NO_PIN; only
        // the PIN-mode token slot is cleared, and a client-secret token stays.
        mOAuthManagerPersistence.storePin(null);
        mOAuthManagerPersistence.storeAccessToken(AuthenticationMode.PIN_BASED, null);
    }


    public boolean isTokenInvalid() {
        // Starts as invalid and is cleared only when a stored token has an expiry date not before
        // now; one second past expiry, the token counts as invalid.
        boolean isInvalid = true;

        AccessToken token = mOAuthManagerPersistence.loadAccessToken(mAuthenticationMode);

        if (token != null) {
            Calendar tokenExpireDate = token.getExpireDate();

            if (tokenExpireDate != null && !tokenExpireDate.before(Calendar.getInstance())) {
                isInvalid = false;
            }
        }
        return isInvalid;
    }

    /**
     * Determines whether authenticated or not. Checks if existing access token is valid.
     */
    public boolean isAuthorized() {

        return !isTokenInvalid();
    }

    /**
     * Executes appropriate authentication method based on authentication data
     */
    public void authenticate() {
        Log.i("SDKFlow", "Authenticate. Mode: " + mAuthenticationMode + " .Is authentication in progress " + authenticationInProgress, mContext);

        // While a request is pending, calls are ignored, including the broadcast below.
        if (!authenticationInProgress) {
            authenticationInProgress = true;

            if (mAuthenticationMode == AuthenticationMode.CLIENT_SECRET_BASED) {
                authenticateBasedOnClientSecret();
            } else if (mAuthenticationMode == AuthenticationMode.PIN_BASED) {
                authenticateBasedOnPin();
            } else {
                // Any other mode, including null before setAuthData, falls back to the
                // client-secret request.
                authenticateBasedOnClientSecret();
            }

            // Sent right after dispatch, before any response, so every new request produces an
            // unauthorized notice; the authorized notice comes later from the callback on success.
            sendBroadcastRequestUnauthorized();
        }
    }

    /**
     * Executes authentication based on clientId & clientSecret.
     */
    private void authenticateBasedOnClientSecret() {
        Log.i("SDKFlow", "Authenticate based on client secret", mContext);

        HashMap<String, String> body = Utilities.getAuthBodyForClientSecretBasedToken(syviBexPersistence
                .getClientID(), syviBexPersistence.getSecret(),
                syviBexPersistence.getInstallId(), "2.5.1", mContext.getPackageName(),
                "client_credentials");

        mAuthWebService.getAccessTokenBasedOnClientSecret(body, accessTokenCallback);
    }

    /**
     * Executes authentication based on demo Pin. Pin is loaded from persistence
     */
    private void authenticateBasedOnPin() {
        Log.i("Authentication", "Authenticate based on pin", mContext);

        // If no pin was stored, or logOut cleared it, loadPin returns NO_PIN and that string goes
        // into the body.
        HashMap<String, String> body = Utilities.getAuthBodyForPinBasedToken(mOAuthManagerPersistence.loadPin(),
                this.syviBexPersistence.getInstallId(), "2.5.1",
                mContext.getPackageName(), "client_credentials");

        mAuthWebService.getAccessTokenBasedOnPin(body, accessTokenCallback);
    }

    public static String getAuthClient(Context context) {
        return Utilities.getAppMetaData(context, "clientid");
    }


    public static String getAuthSecret(Context context) {
        return Utilities.getAppMetaData(context, "secret");
    }

    public void addAuthListener(AuthListener authListener) {
        mAuthListeners.add(authListener);
    }

    /**
     * Retrieves current access Token
     */
    public AccessToken getAccessToken() {
        // Read fresh from SharedPreferences on each call; returns null when the current mode's
        // slot is empty, and does not check expiry.
        return mOAuthManagerPersistence.loadAccessToken(this.mAuthenticationMode);
    }

    /**
     * The action is the package name plus .content; both broadcasts share it and differ only in
     * the extra_info value.
     */
    private void sendBroadcastRequestUnauthorized() {
        Intent broadcastIntent = new Intent(mContext.getPackageName() + ".content");

        broadcastIntent.putExtra("tags_type", "web_requests_type");
        broadcastIntent.putExtra("extra_info", "request_unauthorized");

        mContext.sendBroadcast(broadcastIntent);
    }

    private void sendBroadcastRequestAuthorized() {
        Intent broadcastIntent = new Intent(mContext.getPackageName() + ".content");

        broadcastIntent.putExtra("tags_type", "web_requests_type");
        broadcastIntent.putExtra("extra_info", "request_authorized");

        mContext.sendBroadcast(broadcastIntent);
    }
}
