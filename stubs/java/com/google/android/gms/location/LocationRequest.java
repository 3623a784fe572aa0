package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (Play services is a host program that
 * Robolectric does not have). Fixes come when the platform has them: the interval and priority
 * change nothing, and the fastest interval is the least time between two fixes handed to a
 * listener.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
