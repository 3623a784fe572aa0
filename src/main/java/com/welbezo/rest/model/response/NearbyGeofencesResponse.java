package com.welbezo.rest.model.response;

import com.welbezo.rest.model.location.OnyxGeofence;

import java.util.ArrayList;

/**
 * Answer to /locations/regions/check. regions lists the geofences near the posted position and
 * stays null if that key is absent.
 */
public class NearbyGeofencesResponse {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public String status;

    // The status code of the of the REST Call
    @SuppressWarnings("CanBeFinal")
    public int status_code;

    // The status text of the of the REST Call
    @SuppressWarnings("CanBeFinal")
    public String status_text;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String message;

    // List of publish geofences corresponding to a device region
    @SuppressWarnings("CanBeFinal")
    public ArrayList<OnyxGeofence> regions;
}
