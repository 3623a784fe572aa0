/*
 * Reads a background between-scan period from the intent and passes it to the beacon manager. Any
 * exception is caught and logged, so the caller never sees a failure.
 */
package com.welbezo.service.core.commands.scanner;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;
import com.syvibex.utils.ServiceUtils;

/**
 * Command used in order to set the scan interval when in background
 */
public class BackgroundIntervalCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public BackgroundIntervalCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Set between scans period", serviceDependencyInit.getContext());

            // A missing extra falls back to ServiceUtils.DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD,
            // so an intent without the extra resets the period to that default. The long is passed
            // through unchanged.
            long newPeriodBetweenScan = serviceIntent.getLongExtra("background_between_scan_period", ServiceUtils.DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
            serviceDependencyInit.getiBeaconManager().setBackgroundBetweenScanPeriod(newPeriodBetweenScan);

        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand background between scan period: " + e.getMessage(), e);
        }

    }
}
