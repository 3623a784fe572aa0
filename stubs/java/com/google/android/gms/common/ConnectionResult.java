package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program that
 * Robolectric does not have): the outcome of a failed connection. The stand-in client always
 * connects, so only a test builds one.
 */
public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * No failure here can be resolved by starting a Play services screen.
     */
    public boolean hasResolution() {
        return false;
    }
}
