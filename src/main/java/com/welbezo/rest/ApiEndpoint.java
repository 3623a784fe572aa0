package com.welbezo.rest;

import com.welbezo.service.SyviBexSharedPref;

import retrofit.Endpoint;

/**
 * This class implements the Endpoint Objects to set the used Api Endpoint
 */

public class ApiEndpoint implements Endpoint {

    private SyviBexSharedPref syviBexSharedPref;

    public ApiEndpoint(SyviBexSharedPref syviBexSharedPref){
        this.syviBexSharedPref = syviBexSharedPref;
    }
    /**
     * Read from shared preferences on every call, so a changed endpoint applies without rebuilding
     * the adapter.
     */
    @Override public String getUrl() {
        return syviBexSharedPref.getAPIEndpoint();
    }

    @Override public String getName() {
        return "default";
    }
}
