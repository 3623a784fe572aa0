/*
 * Handles one scanned iBeacon: loadBeacon finds or creates its BeaconInfo in the shared map, keyed
 * by major, minor and lowercased UUID, and persists it through updateBeaconModel on every frame.
 * The remaining steps read that record without null checks, so loadBeacon must run first or they
 * throw NullPointerException. Content delivery runs only while the coupons flag in shared
 * preferences is set, and content requests are throttled by the record's delay. Sync,
 * configuration and realtime analytics go through the dependency holder.
 */
package com.welbezo.service.core.flow;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.BeaconUtilities;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.Region;
import com.syvibex.utils.IBeaconUtils;

import java.util.Date;
import java.util.HashMap;

public class IBeaconFlow extends Flow {

    /**
     * Assigned in both branches of loadBeacon, so it is never null once that call returns.
     */
    private BeaconInfo beaconInfo;

    public IBeaconFlow(Beacon beacon, HashMap<String, BeaconInfo> beaconMap, Region region, ServiceDependencyInit serviceDependencyInit) {
        super(beacon, beaconMap, region, serviceDependencyInit);
    }

    @Override
    public void loadBeacon() {
        long now = new Date().getTime();
        IBeacon iBeacon = ((IBeacon) beacon);
        // Key is major, then minor, then lowercase UUID, joined by colons, e.g. major 1, minor 23,
        // uuid "ABC" -> "1:23:abc", apart from major 12, minor 3 -> "12:3:abc".
        String beaconId = String.valueOf(iBeacon.getMajor()) + ":" + String.valueOf(iBeacon.getMinor()) + ":" + iBeacon.getProximityUuid().toLowerCase();
        // A new record starts with its content-request time set to now, so isContentRequestNeeded
        // returns false until a full delay has passed, unless the delay is 0.
        if (beaconMap.get(beaconId) == null) {

            beaconInfo = new BeaconInfo();
            beaconInfo.setRegion(region);
            beaconInfo.setLastContentRequestedTime(now);
            beaconInfo.setLastSeenTime(now);
            beaconInfo.setIBeacon(iBeacon);
            if (beacon.getRssi() != IBeaconUtils.LOLLIPOP_INVALID_RSSI) {
                beaconInfo.getProximity().setProximity(beacon.getProximity());
            } else {
                serviceDependencyInit.getBleStackHealth().incrementInvalidRssiBeaconCounter();
            }
            serviceDependencyInit.getBeaconOperations().updateBeaconModel(beaconInfo);
            beaconMap.put(beaconId, beaconInfo);


        } else {

            beaconInfo = beaconMap.get(beaconId);
            beaconInfo.setIBeacon(iBeacon);
            beaconInfo.setRegion(region);
            beaconInfo.setLastSeenTime(now);
            // A known iBeacon is persisted on every frame, not only when its id is -1 as in the
            // Eddystone flow.
            serviceDependencyInit.getBeaconOperations().updateBeaconModel(beaconInfo);
            // An invalid RSSI leaves the previous proximity in place and is counted in BLE stack
            // health, as for a new entry.
            if (beacon.getRssi() != IBeaconUtils.LOLLIPOP_INVALID_RSSI) {
                beaconInfo.getProximity().setProximity(beacon.getProximity());
            } else {
                serviceDependencyInit.getBleStackHealth().incrementInvalidRssiBeaconCounter();
            }

        }

        if (beaconInfo.getId() == -1) {
        }

    }

    @Override
    public void deliverContentProximityChanged() {
        // Fires only when last and current proximity differ, and even then only if the coupons
        // flag allows content retrieval.
        if (beaconInfo.getProximity().getLastProximity() != beaconInfo.getProximity().getCurrentProximity()) {
            boolean contentRetrievalFlag = serviceDependencyInit.getSyviBexSharedPref().loadCouponsFlag();
            if (contentRetrievalFlag) {
                serviceDependencyInit.getContentDeliverMechanism().onBeaconChangedProximity(beaconInfo);
            }
        }
    }

    @Override
    public void deliverContentBeaconDetected() {
        // Unlike the proximity path, this runs on every call while the flag is set, with no change
        // check.
        boolean contentRetrievalFlag = serviceDependencyInit.getSyviBexSharedPref().loadCouponsFlag();
        if (contentRetrievalFlag) {
            serviceDependencyInit.
                    getContentDeliverMechanism().
                    onBeaconDetected(beaconInfo);
        }
    }

    @Override
    public boolean isContentRequestNeeded() {
        boolean contentRequestNeeded = false;
        long now = new Date().getTime();
        // The delay is in seconds and is multiplied to milliseconds. For example, with a delay of
        // 30 and the last request at 1000000, this returns true from 1030000 on and resets the
        // timestamp, so the next true comes 30 s later.
        if ((now - beaconInfo.getLastContentRequestedTime()) >= (beaconInfo.getDelay() * 1000)) {
            beaconInfo.setLastContentRequestedTime(now);
            contentRequestNeeded = true;
        }
        return contentRequestNeeded;
    }

    @Override
    public void syncBeacon() {
        if (beaconInfo.isSyncRequired()) {
            serviceDependencyInit.getBeaconConfigurator().addNewSyncForBeacon(beaconInfo);
        }
    }

    @Override
    public void updateEddystoneData(Eddystone eddystone) {
        //beacon is not eddystone so no need for update
    }

    @Override
    public void tlmSync() {
        //beacon is not eddystone so no need for tlm sync
    }

    @Override
    public void configBeacon() {
        // Same guard as in the Eddystone flow: a beacon with new config is queued only if it is
        // not already waiting for configuration or for a sync after configuration.
        if (beaconInfo.isHaveNewConfig() && !beaconInfo.isAddedInConfigQueue() && !beaconInfo.isAddedForSyncAfterConfig()) {
            Log.e("BeaconActivity", "Beacon with major/minor " + beaconInfo.getMajor() + "/" + beaconInfo.getMinor() + Boolean.toString(beaconInfo.isHaveNewConfig()) + " ==In if== ", serviceDependencyInit.getContext());
            serviceDependencyInit.getBeaconConfigurator().addNewBeaconForConfig(beaconInfo);
        }
    }

    @Override
    public void sendRealtimeData() {
        // BeaconUtilities decides from the record and context whether this beacon is realtime;
        // only then are the raw IBeacon and region sent to analytics.
        if (BeaconUtilities.isBeaconRealtime(beaconInfo, serviceDependencyInit.getContext())) {
            serviceDependencyInit.getAnalyticsManager().sendRealTimeDataForBeacon(beaconInfo.getIBeacon(), region);
        }
    }
}
