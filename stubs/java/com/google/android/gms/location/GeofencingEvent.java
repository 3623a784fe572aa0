package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent (Play services is a host program that
 * Robolectric does not have): reads back the transition and the triggering geofences that
 * GeofencingApi put into the intent it sent.
 */
public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.EXTRA_GEOFENCES";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    /**
     * A GeofenceStatusCodes code, or -1 when there is no error.
     */
    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    /**
     * A Geofence.GEOFENCE_TRANSITION_* value, or -1 when the intent carries none.
     */
    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    @SuppressWarnings("unchecked")
    public List<Geofence> getTriggeringGeofences() {
        return (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES);
    }
}
