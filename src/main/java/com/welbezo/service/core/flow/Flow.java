/*
 * Abstract base for per-type handling of one scanned beacon. The constructor stores the beacon,
 * the shared map of BeaconInfo records keyed by beacon id, the region and the dependency holder as
 * protected fields. Subclasses implement each processing step against these fields, and loadBeacon
 * is the step that resolves the record the other steps use.
 */
package com.welbezo.service.core.flow;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.Region;

import java.util.HashMap;

public abstract class Flow {
    protected Beacon beacon;
    protected HashMap<String, BeaconInfo> beaconMap;
    protected Region region;
    protected ServiceDependencyInit serviceDependencyInit;

    public Flow(Beacon beacon, HashMap<String, BeaconInfo> beaconMap, Region region, ServiceDependencyInit serviceDependencyInit) {
        this.beacon = beacon;
        this.beaconMap = beaconMap;
        this.region = region;
        this.serviceDependencyInit = serviceDependencyInit;
    }

    public abstract void loadBeacon();

    public abstract void deliverContentProximityChanged();

    public abstract void deliverContentBeaconDetected();

    public abstract boolean isContentRequestNeeded();

    public abstract void syncBeacon();

    public abstract void updateEddystoneData(Eddystone eddystone);

    public abstract void configBeacon();

    public abstract void sendRealtimeData();

    public abstract void tlmSync();

}
