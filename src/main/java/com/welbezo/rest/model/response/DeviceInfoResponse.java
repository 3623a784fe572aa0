package com.welbezo.rest.model.response;

import com.welbezo.rest.model.location.OnyxGeofence;

import java.util.ArrayList;

/**
 * This class purses the /regions/enter REST Call response.
 *
 */
public class DeviceInfoResponse {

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

    // The list of keys that SDK should send to get the device location
    // parameters that server what to track.
    @SuppressWarnings("CanBeFinal")
    public ArrayList<String> device_info_keys;

    // The etag to be refrenced in the next API call, to check if there are
    // some updates to the config.
    @SuppressWarnings("CanBeFinal")
    public String new_regions_info;

    // On if the BT is on else false
    @SuppressWarnings("CanBeFinal")
    public boolean bluetooth;

    //the region params
    @SuppressWarnings("CanBeFinal")
    public OnyxGeofence region;

}
