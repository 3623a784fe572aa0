/*
 * Forwards two device identifiers from the Intent to the social-profile operations to register for
 * push. An Exception from any step is logged and not rethrown.
 */
package com.welbezo.service.core.commands;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;

/**
 * Class defines BLE command for sending the push device id.
 */
public class PushTokenCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public PushTokenCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {

        try {
            Log.i("SDKFlow", "Service command -> Register device token for push", serviceDependencyInit.getContext());
            // Each identifier is read on its own and is null when its extra is missing. Both are
            // passed as they are, in this order, to sendPushDeviceId.
            String gcmDeviceId = intent.getStringExtra("gcm_id");
            String bluemixDeviceId = intent.getStringExtra("bluemix_device_id");
            serviceDependencyInit.getSocialProfileOperations().sendPushDeviceId(gcmDeviceId, bluemixDeviceId);
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand push device token: " + ex.getMessage(), ex);
        }
    }
}
