package com.welbezo.rest.model.response;

/**
 * This class purses the /metrics REST Call response.
 */
public class TimingsResponse {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public TimingsResponseContent timings;

}
