/*
 * Records, for one tag id, when each beacon was last reported, as a map from IBeacon to the
 * Calendar of its most recent update.
 */
package com.welbezo.model;

import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.util.Calendar;
import java.util.HashMap;

public class TagActivity {

    private Integer mTagId;

    private HashMap<IBeacon, Calendar> mBeaconsHash;

    public TagActivity(Integer tagId){

        this.mBeaconsHash = new HashMap<IBeacon, Calendar>();

        this.mTagId = tagId;
    }

    /**
     * Stamps the beacon with the current time, so a beacon equal under IBeacon's equals and
     * hashCode replaces its earlier entry.
     */
    public void updateBeaconsHash(IBeacon beacon, Region region) {
        getBeaconsHash().put(beacon, Calendar.getInstance());
    }

    public Integer getTag(){
        return this.mTagId;
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller alter this object.
     */
    public HashMap<IBeacon, Calendar> getBeaconsHash(){
        return  this.mBeaconsHash;
    }

}
