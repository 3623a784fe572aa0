/*
 * Reads an install id string from the Intent and stores it through the shared-preferences helper.
 * Any Exception is logged and not rethrown.
 */
package com.welbezo.service.core.commands.auth;

import android.content.Intent;

import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

/**
 * Class defines BLE command for set install id.
 */
public class SetInstallIdCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public SetInstallIdCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        try {
            Log.i("SDKFlow", "BleCommand installID", serviceDependencyInit.getContext());
            // An absent extra yields null, which is passed to setInstallID as is; the value is not
            // checked here.
            String data = intent.getStringExtra("install_id");
            SyviBexSharedPref syviBexSharedPref = serviceDependencyInit.getSyviBexSharedPref();
            // The helper comes from the dependency container on each run rather than being held in
            // a field.
            syviBexSharedPref.setInstallID(data);
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand installID " + ex.getMessage(), ex);
        }
    }
}
