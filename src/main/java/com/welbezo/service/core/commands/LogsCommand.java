/*
 * Reads the log sender's name from the Intent and asks the service's logs manager to send logs
 * with it. Any Exception is logged instead of thrown.
 */
package com.welbezo.service.core.commands;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;

/**
 * Class defines BLE command for sending logs.
 */
public class LogsCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public LogsCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {

        try {
            Log.i("SDKFlow", "Service command -> Send logs", serviceDependencyInit.getContext());
            // Null when the extra is absent; that null is passed on to sendLogs unchanged.
            String sender = intent.getStringExtra("logs_sender_name");
            serviceDependencyInit.getLogsManager().sendLogs(sender);
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand logs: " + ex.getMessage(), ex);
        }
    }
}
