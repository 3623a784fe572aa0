package com.welbezo.rest.model.response;

/**
 * Body of UserMetricsResponse.userMetrics, returned after posting a generic user profile.
 */
public class UserMetricsResponseContent {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public boolean result;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String msg;

}
