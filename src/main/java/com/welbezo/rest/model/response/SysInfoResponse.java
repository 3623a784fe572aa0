package com.welbezo.rest.model.response;

/**
 * Shared response of the /beacons/sync and /beacons/telemetrics/sync posts in IAccountWebService.
 */
public class SysInfoResponse {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public String status;

    // The status code of the of the REST Call
    public int status_code;

    // The status text of the of the REST Call
    @SuppressWarnings("CanBeFinal")
    public String status_text;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String message;

    // What is the next state of the etag that is on the server.
    @SuppressWarnings("CanBeFinal")
    public int etag_state;

}
