/*
 * Buzzes the beacon at the address given in the intent, using the pattern from the "buzz_pattern"
 * extra. The beacon is looked up in a map that the constructor receives. When the lookup finds
 * nothing, the command does nothing, and unlike BuzzCommand it logs no warning.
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
 * Command used in order to start buzz a beacon with given address and given pattern
 */
public class BuzzCustomCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;
    private HashMap<String, BeaconInfo> beaconMap;

    public BuzzCustomCommand(HashMap<String, BeaconInfo> beaconMap, ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
        this.beaconMap = beaconMap;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Beacon buzz custom", serviceDependencyInit.getContext());
            String beaconAddress = serviceIntent.getStringExtra("beacon_address");
            BeaconInfo beaconToBuzz = Utilities.findBeaconByAddress(beaconAddress, beaconMap);
            // A missing extra yields 0, the same pattern BuzzCommand always sends. For example, an
            // intent with only "beacon_address" buzzes exactly as BuzzCommand would.
            short buzzPattern = serviceIntent.getShortExtra("buzz_pattern", (short) 0);
            // A null lookup result skips the buzz silently.
            if (beaconToBuzz != null) {
                serviceDependencyInit.getBeaconConfigurator().buzzBeacon(beaconToBuzz, buzzPattern);
            }
        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand beacon buzz extended: " + e.getMessage(), serviceDependencyInit.getContext());
        }
    }
}
