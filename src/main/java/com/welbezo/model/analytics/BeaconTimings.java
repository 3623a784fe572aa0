package com.welbezo.model.analytics;

import com.welbezo.rest.model.analytics.Timing;

import java.util.ArrayList;

/**
 * The sightings of one beacon during a region visit, in the order they were made, with the ids of
 * the beacon's tags.
 */
public class BeaconTimings {

    private int major;

    private int minor;

    private ArrayList<Integer> tags = new ArrayList<>();

    private ArrayList<Timing> timings = new ArrayList<>();

    public BeaconTimings(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * May be null when the beacon came with no tag ids.
     */
    public ArrayList<Integer> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Integer> tags) {
        this.tags = tags;
    }

    public ArrayList<Timing> getTimings() {
        return timings;
    }
}
