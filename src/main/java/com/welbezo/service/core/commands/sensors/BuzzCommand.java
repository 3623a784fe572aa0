/*
 * Buzzes one beacon, chosen by the "beacon_address" extra, with pattern 0. The beacon is looked up
 * in a map that the constructor receives. If no beacon is found, a warning is logged and nothing
 * is sent. Exceptions are logged as errors.
 */
package com.welbezo.service.core.commands.sensors;

import android.content.Intent;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;

import java.util.HashMap;

/**
 * Command used in order to start buzz a beacon with given address
 */
public class BuzzCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;
    /**
     * The map is held by reference, so each lookup sees the entries the caller's map holds at
     * execute time.
     */
    private HashMap<String, BeaconInfo> beaconMap;


    public BuzzCommand(HashMap<String, BeaconInfo> beaconMap, ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
        this.beaconMap = beaconMap;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Beacon buzz", serviceDependencyInit.getContext());
            String beaconAddress = serviceIntent.getStringExtra("beacon_address");
            // A null result sends control to the warning branch instead of buzzing.
            BeaconInfo beaconToBuzz = Utilities.findBeaconByAddress(beaconAddress, beaconMap);
            Log.i("SDKFlow", "Beacon to buzz is " + beaconToBuzz, serviceDependencyInit.getContext());

            if (beaconToBuzz != null) {
                // Pattern 0 is also what BuzzCustomCommand uses when its intent has no
                // "buzz_pattern" extra, so the two commands act the same in that case.
                serviceDependencyInit.getBeaconConfigurator().buzzBeacon(beaconToBuzz, (short) 0);
            } else Log.w("SDKFlow", "Couldn't find beacons to buzz", serviceDependencyInit.getContext());

        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand beacon buzz: " + e.getMessage(), e);
        }
    }
}
