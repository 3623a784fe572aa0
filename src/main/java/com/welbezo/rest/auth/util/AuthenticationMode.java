package com.welbezo.rest.auth.util;

/**
 * How the SDK gets its access token: with the app's client id and secret, or with a demo pin.
 */
public enum AuthenticationMode {
    CLIENT_SECRET_BASED,
    PIN_BASED;

    /**
     * Reads back a mode stored with toString(). Null or unknown text gives CLIENT_SECRET_BASED.
     */
    public static AuthenticationMode convertToEnum(String authenticationMode) {
        for (AuthenticationMode mode : values()) {
            if (mode.toString().equals(authenticationMode)) {
                return mode;
            }
        }
        return CLIENT_SECRET_BASED;
    }
}
