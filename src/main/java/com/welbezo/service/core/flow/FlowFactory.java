/*
 * Chooses the flow subclass for a scanned beacon by its runtime type and hands every flow the same
 * beacon map and dependency holder, so records found in one scan are visible to later flows. A
 * beacon that is neither an IBeacon nor an Eddystone yields null, which callers must check.
 */
package com.welbezo.service.core.flow;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.util.HashMap;

public class FlowFactory {

    private HashMap<String, BeaconInfo> beaconMap;
    private ServiceDependencyInit serviceDependencyInit;

    public FlowFactory(HashMap<String, BeaconInfo> beaconMap, ServiceDependencyInit serviceDependencyInit) {
        this.beaconMap = beaconMap;
        this.serviceDependencyInit = serviceDependencyInit;
    }

    public Flow getFlow(Beacon beacon, Region region) {
        Flow flow;
        if (beacon instanceof IBeacon) {
            flow = new IBeaconFlow(beacon, beaconMap, region, serviceDependencyInit);
        } else if (beacon instanceof Eddystone) {
            flow = new EddystoneFlow(beacon, beaconMap, region, serviceDependencyInit);
        } else {
            flow = null;
        }
        return flow;
    }
}
