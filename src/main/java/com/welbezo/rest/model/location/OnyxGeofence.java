package com.welbezo.rest.model.location;

import com.google.android.gms.location.Geofence;

/**
 * This class describes the geofence in terms of Onyx Server
 *
 */
public class OnyxGeofence {

    /**
     * Name, id, lat, lng and radius come from the server JSON. Gson skips the transient fields
     * below, so they keep their local defaults.
     */
    public String name;

    public String id;

    // Location lat of the center of geofence.
    public double lat;

    // Location lng of the center of geofence.
    public double lng;

    // Radius of the geofence.
    public int radius;

    // The transition types of interest. Possible values are
    // Geofence#GEOFENCE_TRANSITION_ENTER, Geofence#GEOFENCE_TRANSITION_EXIT.
    public transient int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER;

    // Expiry Duration in milliseconds, of this geofence.
    // A value of Geofence#NEVER_EXPIRE indicates a geofence
    // that never expires.
    public transient long expirationDuration = Geofence.NEVER_EXPIRE;

    @Override
    public String toString() {

        // Prints only the server fields; transitionType and expirationDuration are left out.
        return "Geofence={ id = " + id +
                " | name = " + name +
                " | lat = " + lat +
                " | lng = " + lng +
                " | radius = " + radius;
    }
}
