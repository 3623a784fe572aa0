package com.welbezo.rest.model.wayfinder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of a wayfinder route: the beacon to pass, in the order of PathResponse's "path" list.
 * Serializable, since the route is broadcast as an ArrayList of steps.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("major")
    public int beacon_major;
    @SerializedName("minor")
    public int beacon_minor;
    public String beacon_name;
    @SerializedName("uuid")
    public String beacon_uuid;
}
