/*
 * Moves the beacon scanner into background mode. It reinitializes the shared dependencies, uploads
 * every locally stored content metric, then switches the beacon manager to background. All steps
 * share one try block, so an exception at any step is logged and the remaining steps are skipped.
 * The incoming intent is not read.
 */
package com.welbezo.service.core.commands.scanner;

import android.content.Intent;

import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

/**
 * Command used in order to put SDK scanner in background
 */
public class BackgroundCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public BackgroundCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        try {
            Log.i("SDKFlow", "Service command -> Go in background", serviceDependencyInit.getContext());

            // reinitialize scanner
            serviceDependencyInit.initialize(false);

            // send all content metrics to backend
            ArrayList<CouponMetrics> couponMetricsList = serviceDependencyInit.getContentMetricsDao().fetchAllContentMetrics();
            // The upload runs before toBackground, so if fetching or sending the metrics throws,
            // the beacon manager is not switched to background.
            serviceDependencyInit.getContentRest().saveLocalContentMetricsInCMS(couponMetricsList);

            serviceDependencyInit.getiBeaconManager().toBackground(serviceDependencyInit.getContext());
        } catch (Exception e) {
            Log.e("SDKFlow", "BleCommand in background: " + e.getMessage(), serviceDependencyInit.getContext());
        }
    }
}
