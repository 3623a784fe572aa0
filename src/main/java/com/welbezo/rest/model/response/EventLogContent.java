package com.welbezo.rest.model.response;

/**
 * Body of EventLogResponse.eventLog, the result of a /metrics log post.
 */
public class EventLogContent {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public boolean result;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String msg;

}
