/*
 * Stops beacon scanning. It stores true as the beacons-received state and unregisters the
 * proximity UUIDs. Any exception is only logged.
 */
package com.welbezo.service.core.commands.scanner;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

/**
 * Command used in order to stop scan for beacon
 */
public class StopScanCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public StopScanCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Stop scan for beacons", serviceDependencyInit.getContext());
            // The flag is written first, so it reads true even if unregisterProximityUUIDs then
            // throws.
            serviceDependencyInit.getSyviBexSharedPref().storeBeaconsRcvState(true);
            serviceDependencyInit.getUuidOperations().unregisterProximityUUIDs();
        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand stop scan: " + e.getMessage(), e);
        }


    }
}
