package com.welbezo.rest.model.response;

/**
 * Body of TimingsResponse.timings, returned for both timings and realtime posts.
 */
public class TimingsResponseContent {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public boolean result;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String msg;

}
