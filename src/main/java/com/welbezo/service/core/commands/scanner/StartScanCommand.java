/*
 * Starts beacon scanning. It stores false as the beacons-received state and registers the
 * proximity UUIDs with the argument false. StopScanCommand does the reverse.
 */
package com.welbezo.service.core.commands.scanner;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

/**
 * Command used in order to start the scanning for beacons
 */
public class StartScanCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public StartScanCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Start scan for beacons", serviceDependencyInit.getContext());
            // The flag is written before registration, so it changes even when
            // registerProximityUUDIDs throws. StopScanCommand stores true here instead.
            serviceDependencyInit.getSyviBexSharedPref().storeBeaconsRcvState(false);
            serviceDependencyInit.getUuidOperations().registerProximityUUDIDs(false);
        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand start scan: " + e.getMessage(), e);
        }
    }
}
