package com.welbezo.service.location.listeners;

/**
 * Google play services callback listener
 */
public interface PlayServicesListener {
    /**
     * Takes no arguments, so implementers must read any connection state themselves.
     */
    void onConnected();
}
