package com.welbezo.rest.model.analytics;

import java.util.Date;

/**
 * One sighting of a beacon: its proximity (Beacon.PROXIMITY_*) at a moment.
 */
public class Timing {

    private int proximity;

    private Date date;

    public Timing(int proximity, Date date) {
        this.proximity = proximity;
        this.date = date;
    }

    public int getProximity() {
        return proximity;
    }

    public Date getDate() {
        return date;
    }
}
