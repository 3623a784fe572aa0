package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' GeofenceStatusCodes (Play services is a host program that
 * Robolectric does not have): the error codes a GeofencingEvent can carry.
 */
public final class GeofenceStatusCodes {

    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
