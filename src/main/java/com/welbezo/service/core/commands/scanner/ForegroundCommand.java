/*
 * Brings the scanner to foreground mode. It stores the rebind flag from the intent, reinitializes
 * the shared dependencies, then switches the beacon manager to foreground. An exception at any
 * step is logged and skips the later steps.
 */
package com.welbezo.service.core.commands.scanner;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

/**
 * Command used in order to put the scanner in foreground
 */
public class ForegroundCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public ForegroundCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Go in foreground", serviceDependencyInit.getContext());

            // A missing extra reads as false. The flag is stored before initialize(false) and
            // toForeground run.
            boolean rebindScanner = serviceIntent.getBooleanExtra("service_scanner_rebind", false);
            serviceDependencyInit.getUuidOperations().setRebindScanner(rebindScanner);

            // reinitialize scanner
            serviceDependencyInit.initialize(false);

            serviceDependencyInit.getiBeaconManager().toForeground(serviceDependencyInit.getContext());
        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand in foreground: " + e.getMessage(), e);
        }
    }
}
