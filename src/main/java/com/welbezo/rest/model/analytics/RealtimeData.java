package com.welbezo.rest.model.analytics;

/**
 * Body of the realtime post: the id of the open region visit and the sighting.
 */
public class RealtimeData {

    public String id;

    public RealtimeTiming timings;
}
