package com.welbezo.rest.model.response;

/**
 * This class purses the /beacons/location-update REST Call response.
 */
public class BeaconsLocationResponse {

    // The status of the of the REST Call's success
    public boolean result;
    // The message that describes the REST call's response.
    public String msg;

}
