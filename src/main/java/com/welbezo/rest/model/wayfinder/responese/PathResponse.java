package com.welbezo.rest.model.wayfinder.responese;

import com.google.gson.annotations.SerializedName;
import com.welbezo.rest.model.wayfinder.Path;

import java.util.ArrayList;

/**
 * Handles Path REST call response
 *
 */
public class PathResponse {

    // The status of the of the REST Call's success
    @SerializedName("status")
    @SuppressWarnings("CanBeFinal")
    public String status;

    // The status code of the of the REST Call
    @SerializedName("status_code")
    @SuppressWarnings("CanBeFinal")
    public String status_code;

    // The status text of the of the REST Call
    @SerializedName("status_text")
    @SuppressWarnings("CanBeFinal")
    public String status_text;

    // The message that describes the REST call's response.
    @SerializedName("message")
    @SuppressWarnings("CanBeFinal")
    public String message;

    /**
     * The path list is read from the JSON key path. Here status_code is a String, unlike the int in
     * the other responses.
     */
    @SerializedName("path")
    @SuppressWarnings("CanBeFinal")
    public ArrayList<Path> path;
}
