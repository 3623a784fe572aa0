/*
 * Gson model of one beacon configuration reply, plus a transient local apply status that Gson
 * neither reads nor writes.
 */
package com.welbezo.service.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Object model for beacon server configuration
 */
public class BeaconConfig {
    
    @SerializedName("etag_state")
    public int etagState;

    @SerializedName("status_code")
    public int statusCode;
    
    @SerializedName("status_text")
    public String statusText;
    
    @SerializedName("status")
    public String serverStatus;
    
    /**
     * Starts UNAPPLIED; the configurator sets it to PENDING before an apply, and the apply itself
     * sets it back.
     */
    public transient int status = UNAPPLIED; 
    
    public ArrayList<ConfigData> configs;
    
    public static final transient int UNAPPLIED = 0; // 0
    public static final transient int PENDING = 1; // 1
    public static final transient int APPLIED = 2; // 2
    
}
