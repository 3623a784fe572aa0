/*
 * Reads one boolean from the Intent and saves it as the beacons flag through the
 * shared-preferences helper from the dependency container. Any Exception is logged rather than
 * thrown.
 */
package com.welbezo.service.core.commands;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;

/**
 * Class defines BLE command for storing the collect beacons information flag.
 */
public class BeaconsFlagCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public BeaconsFlagCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        try {
            Log.i("SDKFlow", "Setup beacons flag", serviceDependencyInit.getContext());
            // If the extra is absent, this reads false and false is stored.
            boolean beaconsFlag = intent.getBooleanExtra("beacons_flag_status", false);
            serviceDependencyInit.getSyviBexSharedPref().storeBeaconsFlag(beaconsFlag);
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand beacons flag " + ex.getMessage(), ex);
        }
    }
}
