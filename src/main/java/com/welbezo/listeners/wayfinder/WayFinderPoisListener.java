package com.welbezo.listeners.wayfinder;

import com.welbezo.rest.model.wayfinder.PointOfInterest;

import java.util.List;

/**
 * Listener interface for Points of Interest requests.
 *
 */
public interface WayFinderPoisListener {

    /**
     * Callback method invoked when a Points of Interest request successfully finishes.
     *
     * @param pois List of PointOfInterest that are returned by a request.
     */
    void onPoisReceived(List<PointOfInterest> pois);
}
