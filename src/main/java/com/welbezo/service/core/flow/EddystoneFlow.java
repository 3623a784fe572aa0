/*
 * Handles one scanned Eddystone frame: loadBeacon finds or builds its BeaconInfo, and the later
 * steps act on that record. UUID frames are keyed by namespace plus instance id in the shared
 * beacon map and created there on first sight. URL and TLM frames are looked up through the beacon
 * operations store instead, and only TLM frames are then put in the map, keyed by device address.
 * Content delivery and realtime data do nothing here, while syncBeacon, configBeacon,
 * updateEddystoneData and tlmSync queue or refresh the record, each skipping its work when
 * loadBeacon left beaconInfo null.
 */
package com.welbezo.service.core.flow;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.Region;
import com.syvibex.utils.IBeaconUtils;

import java.util.Date;
import java.util.HashMap;

public class EddystoneFlow extends Flow {

    /**
     * Set by loadBeacon; it stays null before that call, for any frame type other than the three
     * handled, or when the store has no record for a URL or TLM frame.
     */
    private BeaconInfo beaconInfo;

    public EddystoneFlow(Beacon beacon, HashMap<String, BeaconInfo> beaconMap, Region region, ServiceDependencyInit serviceDependencyInit) {
        super(beacon, beaconMap, region, serviceDependencyInit);
    }

    @Override
    public void loadBeacon() {
        Eddystone eddystone = (Eddystone) beacon;
        // One millisecond timestamp serves as both last-seen and last-content-requested time, so a
        // new record starts with the two equal.
        long now = new Date().getTime();
        if (eddystone.getFrameType() == Eddystone.UUID_FRAME) {
            // Namespace and instance ids are joined with no separator to form the map key.
            String beaconId = "" + eddystone.getNamespaceId() + eddystone.getInstanceId();
            // First sighting: build a fresh record, persist it through updateBeaconModel, then
            // cache it so later frames with the same ids take the else branch.
            if (beaconMap.get(beaconId) == null) {
                beaconInfo = new BeaconInfo();
                beaconInfo.setRegion(region);
                beaconInfo.setLastContentRequestedTime(now);
                beaconInfo.setLastSeenTime(now);
                beaconInfo.setEddystone(eddystone);
                // An RSSI equal to the library's invalid marker leaves proximity unset and is
                // counted in BLE stack health instead.
                if (beacon.getRssi() != IBeaconUtils.LOLLIPOP_INVALID_RSSI) {
                    beaconInfo.getProximity().setProximity(beacon.getProximity());
                } else {
                    serviceDependencyInit.getBleStackHealth().incrementInvalidRssiBeaconCounter();
                }
                serviceDependencyInit.getBeaconOperations().updateBeaconModel(beaconInfo);
                beaconMap.put(beaconId, beaconInfo);
            } else {
                beaconInfo = beaconMap.get(beaconId);
                beaconInfo.setEddystone(eddystone);
                beaconInfo.setRegion(region);
                beaconInfo.setLastSeenTime(now);
                // Only a cached record whose id is still -1 is sent to updateBeaconModel again;
                // any other id skips the model update for a known beacon.
                if (beaconInfo.getId() == -1) {

                    serviceDependencyInit.getBeaconOperations().updateBeaconModel(beaconInfo);
                }
                if (beacon.getRssi() != IBeaconUtils.LOLLIPOP_INVALID_RSSI) {
                    beaconInfo.getProximity().setProximity(beacon.getProximity());
                } else {
                    serviceDependencyInit.getBleStackHealth().incrementInvalidRssiBeaconCounter();
                }
            }
        } else if (eddystone.getFrameType() == Eddystone.URL_FRAME) {
            // URL frames are never added to the map, so each URL frame does a fresh store lookup.
            beaconInfo = serviceDependencyInit.getBeaconOperations().loadEddystoneFromDb(eddystone);
            if (beaconInfo != null) {
                beaconInfo.setEddystone((Eddystone) beacon);
            }
        } else if (eddystone.getFrameType() == Eddystone.TLM_FRAME) {
            beaconInfo = serviceDependencyInit.getBeaconOperations().loadEddystoneFromDb(eddystone);
            // TLM records are cached under the device address, lowercased with colons removed,
            // e.g. "AA:BB:CC:DD:EE:01" becomes "aabbccddee01". This is a different key form from
            // the UUID-frame key, so the two frame types of one beacon land under different keys.
            String beaconId = String.valueOf(eddystone.
                    getBluetoothDevice().getAddress().replace(":", "").toLowerCase());
            if (beaconInfo != null) {
                beaconInfo.setEddystone((Eddystone) beacon);
                beaconMap.put(beaconId, beaconInfo);
            }
        }
    }

    @Override
    public void deliverContentProximityChanged() {
        //delivering of content for Eddystone beacon is not supported
    }

    @Override
    public void deliverContentBeaconDetected() {
        //Delivering Content for Eddystone beacon is not supported
    }

    @Override
    public boolean isContentRequestNeeded() {
        //Delivering Content for Eddystone beacon is not supported
        return false;
    }

    @Override
    public void syncBeacon() {
        // Queues a sync only when a record was loaded and that record reports that one is
        // required.
        if (beaconInfo != null) {
            if (beaconInfo.isSyncRequired()) {
                Log.e("EDDY", "Eddystone sync required", serviceDependencyInit.getContext());
                serviceDependencyInit.getBeaconConfigurator().addNewSyncForBeacon(beaconInfo);
            }
        }
    }

    @Override
    public void updateEddystoneData(Eddystone eddystone) {

        // The marker stays 0 when no record was loaded; otherwise the store's return value picks
        // the branch.
        int marker = 0;
        if (beaconInfo != null) {
            marker = serviceDependencyInit.getBeaconOperations().updateEddystoneData(eddystone);
            // Marker 2 is the only value that flags TLM data as gathered, which tlmSync checks
            // before it sends anything.
            if (marker == 2) {
                beaconInfo.setTlmDataGathered(true);
                // beaconInfo was loaded before this frame was stored, so tlmSync sends the frame's
                // values from here.
                beaconInfo.setBatteryRaw(eddystone.getBattery());
                beaconInfo.setTemperature(eddystone.getTemperature());
                beaconInfo.setPacketsSent(eddystone.getPDUCount());
                beaconInfo.setUptime(eddystone.getTimeSinceBoot());
            } else if (marker == 1) {
                android.util.Log.i("TlmSync", "Detect UUID frame");
            } else if (marker == 3) {
                android.util.Log.i("TlmSync", "Detect URL frame");
            }
        }
    }

    @Override
    public void configBeacon() {
        if (beaconInfo != null) {
            // The two queue flags stop a beacon already waiting for configuration, or for a sync
            // after configuration, from being queued again on every frame.
            if (beaconInfo.isHaveNewConfig() && !beaconInfo.isAddedInConfigQueue() && !beaconInfo.isAddedForSyncAfterConfig()) {
                Log.e("BeaconActivity", "Beacon with namespaceId/instanceID " + beaconInfo.getNamespaceId() + "/" + beaconInfo.getInstanceId() + Boolean.toString(beaconInfo.isHaveNewConfig()) + " ==In if== ", serviceDependencyInit.getContext());
                serviceDependencyInit.getBeaconConfigurator().addNewBeaconForConfig(beaconInfo);
            }
        }
    }

    @Override
    public void sendRealtimeData() {
        //no need for realtime eddystone data
    }

    @Override
    public void tlmSync() {
        // Sends only once a marker-2 update has flagged this record as gathered; until then it
        // just logs and waits for a later frame.
        if (beaconInfo != null) {
            if (beaconInfo.isTlmSyncRequired()) {
                if (beaconInfo.isTlmDataGathered()) {
                    serviceDependencyInit.getBeaconSyncCallback().sendTLMSysInfo(beaconInfo);
                } else {
                    Log.d("TLMSend", "Waiting to collect TLM data", serviceDependencyInit.getContext());
                }
            }
        }
    }
}
