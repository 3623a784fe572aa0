/*
 * Reads an endpoint URL string from the Intent and saves it through the shared-preferences helper.
 * Any Exception is logged instead of thrown.
 */
package com.welbezo.service.core.commands.auth;

import android.content.Intent;
import android.util.Log;

import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;

/**
 * Class defines BLE command for api endpoint.
 */
public class ApiEndpointCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public ApiEndpointCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        try {
            // This command logs through android.util.Log, unlike the sibling commands, so no
            // Context goes with the message.
            Log.i("SDKFlow", "BleCommand api endpoint");
            // Null if the extra is absent; whatever is read is stored as given.
            String data = intent.getStringExtra("api_endpoint_url");
            SyviBexSharedPref syviBexSharedPref = serviceDependencyInit.getSyviBexSharedPref();
            syviBexSharedPref.setAPIEndpoint(data);
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand api endpoint: " + ex.getMessage(), ex);
        }
    }
}
