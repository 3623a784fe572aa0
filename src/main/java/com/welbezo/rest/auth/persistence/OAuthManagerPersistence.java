/*
 * Keeps the OAuth pin and access tokens in the default SharedPreferences, with tokens held as JSON
 * strings. CLIENT_SECRET_BASED maps to the prod token key, and every other mode, including
 * PIN_BASED and null, maps to the demo token key. Because of this, storeAccessToken and
 * loadAccessToken called with the same mode always meet at one entry.
 */
package com.welbezo.rest.auth.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.oauth.AccessToken;

/**
 * Operations for persisting authentication related data
 */
public class OAuthManagerPersistence {

    //shared preferences
    private static String OAUTH_TOKEN_PROD_SHARED_PREFERENCE = "OAuth_token_prod";

    private static String OAUTH_TOKEN_STAGING_SHARED_PREFERENCE = "OAuth_token_staging";

    private static String OAUTH_DEMO_TOKEN_SHARED_PREFERENCE = "OAuth_demo_token";

    private static String OAUTH_DEMO_TOKEN_STAGING_SHARED_PREFERENCE = "OAuth_demo_token_staging";

    private static String PIN_SH_ENTRY = "pin sh entry";

    /**
     * Default returned by loadPin when no pin entry exists.
     */
    private static String NO_PIN = "no pin";

    /**
     * Default for a missing token entry; loadAccessToken returns null instead of parsing it.
     */
    public static String NO_TOKEN = "no token available";

    private SharedPreferences mSharedPreferences;

    public OAuthManagerPersistence(Context context) {
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores pin
     */
    public void storePin(String pin) {
        // apply writes asynchronously; a null pin removes the entry.
        mSharedPreferences.edit().putString(PIN_SH_ENTRY, pin).apply();
    }

    /**
     * Retrieves persisted pin
     *
     * @return NO_PIN if no pin was persisted
     */
    public String loadPin() {
        return mSharedPreferences.getString(PIN_SH_ENTRY, NO_PIN);
    }

    /**
     * Loads persisted token
     *
     * @return token, or null if none was persisted
     */
    public AccessToken loadAccessToken(AuthenticationMode authenticationMode) {

        Gson gson = new Gson();

        String accessTokenString = mSharedPreferences.getString(authenticationMode == AuthenticationMode.CLIENT_SECRET_BASED ?
                OAUTH_TOKEN_PROD_SHARED_PREFERENCE : OAUTH_DEMO_TOKEN_SHARED_PREFERENCE, NO_TOKEN);

        AccessToken accessToken = null;

        if (accessTokenString != NO_TOKEN) {
            // Gson maps the stored JSON back onto AccessToken fields; a malformed string makes
            // fromJson throw.
            accessToken = gson.fromJson(accessTokenString, AccessToken.class);
        }

        return accessToken;
    }


    /**
     * Stores the whole access Token
     *
     * @param accessTokenJson the token serialized as JSON
     */
    public void storeAccessToken(AuthenticationMode authenticationMode, String accessTokenJson) {

        // A null accessTokenJson removes the entry, which logOut relies on.
        mSharedPreferences.edit().putString(authenticationMode == AuthenticationMode.CLIENT_SECRET_BASED ?
                OAUTH_TOKEN_PROD_SHARED_PREFERENCE : OAUTH_DEMO_TOKEN_SHARED_PREFERENCE, accessTokenJson).apply();
    }
}
