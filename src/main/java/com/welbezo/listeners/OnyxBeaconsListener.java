/*
 * Callback that receives the beacons found when ranging a region.
 */
package com.welbezo.listeners;

import com.syvibex.Beacon;

import java.util.List;

public interface OnyxBeaconsListener {
    public void didRangeBeaconsInRegion(List<Beacon> newBeacons);
}
