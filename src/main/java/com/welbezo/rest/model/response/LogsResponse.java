package com.welbezo.rest.model.response;

/**
 * This class purses the /logs REST Call response.
 */
public class LogsResponse {

    // true if request is successful else false
    @SuppressWarnings("CanBeFinal")
    public boolean result;

    // Message describing the response
    @SuppressWarnings("CanBeFinal")
    public String msg;

}
