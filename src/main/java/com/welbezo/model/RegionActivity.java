/*
 * Keeps running counters for one Region: a beacon count, a scan count, an int position and a
 * timestamp, each changed only through this class's methods.
 */
package com.welbezo.model;

import com.syvibex.Region;

import java.util.Calendar;

public class RegionActivity {
    public static final int INSIDE = 1;
    public static final int OUTSIDE = 0;

    private int mNoOfBeacons;
    private Region mRegion;
    private int mNoOfScans;
    private int mPosition;
    private Calendar timestamp;

    /**
     * Both counters and the position start at 0; the timestamp stays null until setTimestamp is
     * called.
     */
    public RegionActivity(Region region){
        this.mRegion = region;
        this.mNoOfBeacons = 0;
        this.mNoOfScans = 0;
        this.mPosition = 0;
    }

    public int getNoOfBeacons() {
        return mNoOfBeacons;
    }
    public void setNoOfBeacons(int mNoOfBeacons) {
        this.mNoOfBeacons = mNoOfBeacons;
    }
    /**
     * Adds one per call, with no upper bound and no link to the beacon count.
     */
    public void incrementNoOfScans(){
        this.mNoOfScans++;
    }
    public int getNoOfScans(){
        return this.mNoOfScans;
    }
    public void setPosition(int position){
        mPosition = position;
    }
    public int getPosition(){
        return mPosition;
    }
    public Region getRegion(){
        return mRegion;
    }
    /**
     * Clears only the two counters; position, region and timestamp keep their values, so a caller
     * that needs the position back at 0 must call setPosition as well.
     */
    public void resetActivity(){
        mNoOfScans = 0;
        mNoOfBeacons = 0;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }
}
