package com.welbezo.rest.model.oauth;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * The token reply of the OAuth endpoints. TheOAuthManager stores it as JSON, expireDate included,
 * since only that date is checked when the token is read back.
 */
public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * Lifetime of the token in seconds.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    private Calendar expireDate;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public Calendar getExpireDate() {
        return expireDate;
    }

    /**
     * Sets the expiry to now plus expires_in seconds.
     */
    public void setExpireDate() {
        expireDate = Calendar.getInstance();
        expireDate.add(Calendar.SECOND, expiresIn);
    }
}
