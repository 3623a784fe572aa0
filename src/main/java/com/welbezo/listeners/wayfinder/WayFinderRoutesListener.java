package com.welbezo.listeners.wayfinder;

import com.welbezo.rest.model.wayfinder.Path;

import java.util.ArrayList;

/**
 * Listener interface for Path requests.
 *
 */
public interface WayFinderRoutesListener {

    /**
     * Callback method invoked when a Path request finished successfully.
     *
     * @param routes List of Paths that are returned by a request.
     */
    void onRoutesReceived(ArrayList<Path> routes);
}
