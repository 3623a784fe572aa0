/*
 * Handles package-removal broadcasts so that a fully uninstalled app leaves no region rows behind.
 * If the removed package is the scanner package (the one running the scanner service, or else this
 * app's own), it sends the SDK a rebind request instead. Otherwise it deletes that package's rows
 * from the regions table of the scanner's content provider.
 */
package com.syvibex.service.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbezo.service.logging.Log;
import com.syvibex.provider.IBeaconContract;
import com.syvibex.service.BeaconScannerService;
import com.syvibex.utils.ServiceUtils;

public class AppBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);

        String scannerPackage = ServiceUtils.getScannerPackageName(BeaconScannerService.class, context);
        Uri BASE_CONTENT_URI = Uri.parse("content://" + scannerPackage.concat(".provider"));
        Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
        // The data URI has the form package:<name>, so its scheme-specific part is the bare
        // package name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();

        // An update sets EXTRA_REPLACING, so an app being upgraded keeps its regions.
        if (!isReplacing && dataRemoved) {
            if (packageName.equals(scannerPackage)) {
                ServiceUtils.initOnyxSDK(context, packageName);
            }else {
                String[] SELECTION_ARGS = new String[]{packageName};

                ContentResolver resolver = context.getContentResolver();
                int recsDeleted = resolver.delete(CONTENT_URI, IBeaconContract.Regions.COLUMN_PACKAGE_NAME + " = ?", SELECTION_ARGS);
                if (recsDeleted > 0){
                    Log.i("Scanner", "Application " + packageName + "is uninstalling and records deleted from DB.", context);
                }
            }
        }
    }
}
