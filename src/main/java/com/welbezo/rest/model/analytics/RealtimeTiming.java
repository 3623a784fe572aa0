/*
 * Carries one realtime sighting as the timings field of RealtimeData; the constructor sets all six
 * fields and there are no getters or setters, so an instance never changes once built.
 */
package com.welbezo.rest.model.analytics;

import java.util.Date;

/**
 * One sighting of a realtime-tagged beacon, sent at once.
 */
public class RealtimeTiming {

    private int proximity;

    private double accuracy;

    private Date date;

    private int major;

    private int minor;

    private String regionUuid;

    public RealtimeTiming(int proximity, double accuracy, Date date, int major, int minor, String regionUuid) {
        this.proximity = proximity;
        this.accuracy = accuracy;
        this.date = date;
        this.major = major;
        this.minor = minor;
        this.regionUuid = regionUuid;
    }
}
