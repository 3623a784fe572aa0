package com.syvibex;

import com.syvibex.dto.RegionDTO;

/**
 * Inside/outside state of a monitored region and when one of its beacons was last seen.
 */
public class MonitorState {

    private boolean inside;
    private long lastSeenTime;

    public MonitorState(boolean inside, long lastSeenTime) {
        this.inside = inside;
        this.lastSeenTime = lastSeenTime;
    }

    /**
     * Records a sighting now. Returns true only when the region was outside, i.e. on entry.
     */
    public boolean markInside() {
        boolean entered = !inside;
        inside = true;
        lastSeenTime = System.currentTimeMillis();
        return entered;
    }

    public boolean isInside() {
        return inside;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    /**
     * Returns true once, when the region is inside but unseen for more than
     * RegionDTO.INSIDE_EXPIRATION_MILLIS; the region is then outside.
     */
    public boolean isNewlyOutside() {
        if (inside && System.currentTimeMillis() - lastSeenTime > RegionDTO.INSIDE_EXPIRATION_MILLIS) {
            inside = false;
            return true;
        }
        return false;
    }
}
