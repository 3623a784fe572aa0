package com.welbezo.service.location.listeners;

import java.util.ArrayList;

/**
 * The geofence event listener
 */
public interface GeofenceListener {
    /**
     * Called when a geofence region event is entered
     *
     * @param enteredGeofenceIds containing the geofence ids for the entered regions
     */
    void onEnterGeofence(ArrayList<String> enteredGeofenceIds);

    /**
     * Called when a geofence region event is exited
     *
     * @param exitedGeofenceIds containing the geofence ids for the exited regions
     */
    void onExitGeofence(ArrayList<String> exitedGeofenceIds);

    /**
     * Called when a geofence region event is in dwell state
     *
     * @param dwellGeofenceIds containing the geofence ids for the dwell regions
     */
    void onDwellTimeGeofence(ArrayList<String> dwellGeofenceIds);
}
