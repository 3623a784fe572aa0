/*
 * Holds the message codes, intent extra keys and default scan periods shared between the scanner
 * service and its clients, plus helpers that find which package is running the scanner service.
 * getScannerPackageName and getContentUri together give the regions content provider address.
 * initOnyxSDK starts the SyviBex service with a register-and-rebind request.
 */
package com.syvibex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbezo.service.SyviBex;
import com.syvibex.service.BeaconScannerService;

import java.util.Calendar;

public abstract class ServiceUtils {

    /**
     * The MSG_ON codes use 1 to 4 and the client codes below use 1 to 6, while MSG_REGION_ADDED
     * and MSG_REGION_REMOVED also use 3 and 4, so a handler can read a code only against the set
     * it expects.
     */
    public static final int MSG_ON_RANGE_BEACONS = 1;
    public static final int MSG_ON_ENTER = 2;
    public static final int MSG_ON_EXIT = 3;
    public static final int MSG_ON_STATE_DETERMINED = 4;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_BACKGROUND_SCAN_PERIOD = 3;
    public static final int MSG_SET_BACKGROUND_BETWEEN_SCAN_PERIOD = 4;
    public static final int MSG_TO_BACKGROUND = 5;
    public static final int MSG_TO_FOREGROUND = 6;

    public static final String SCANNER_SERVICE = "com.syvibex.service.BeaconScannerService";
    private static final String SDK_SERVICE_INTENT_FILTER = "com.welbezo.service.SyviBex";
    /**
     * Returned by getMyServiceRunning when no running service matches; getScannerPackageName never
     * returns it.
     */
    public static final String NO_SCANNER_PACKAGE = "";
    private static final String CONTENT_PROVIDER_AUTHORITY_SUFFIX = ".provider";
    public static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 1000l;
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 2000l;
    public static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 0l;
    public static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 5000l;

    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_PACKAGE_NAME = "app_package_name_extra";
    public static final String EXTRA_REGION = "extra_region";
    public static final String EXTRA_REGION_STATE = "extra_region_state";
    public static final String EXTRA_BACKGROUND_SCAN_PERIOD = "extra_background_scan_period";
    public static final String EXTRA_HEART_BEAT_TIMESTAMP = "extra_heart_beat_timestamp";
    public static final String EXTRA_BACKGROUND_BETWEEN_SCAN_PERIOD = "extra_background_between_scan_period";
    public static final String EXTRA_IBEACONS = "extra_ibeacons";
    public static final String EXTRA_BEACONS = "extra_beacons";
    public static final int MSG_REGION_ADDED = 3;
    public static final int MSG_REGION_REMOVED = 4;
    public static final int MSG_HEART_BEAT_REQUEST = 7;
    public static final int MSG_HEART_BEAT_RESPONSE = 8;

    /**
     * Scanner package name
     *
     * @return scanner package name
     */
    public static String getScannerPackageName(Class<?> serviceClass , Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the first one whose class name
        // matches wins.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.service.getPackageName();
            }
        }

        // With no match, the caller's own package name is returned, so callers always get a
        // package to build a provider authority from.
        return mContext.getPackageName();
    }

    /**
     * Same search as getScannerPackageName, but a miss returns NO_SCANNER_PACKAGE instead of the
     * caller's package, so callers can tell whether any scanner service is running.
     */
    public static String getMyServiceRunning(Class<?> serviceClass, Context mContext){
        Calendar calendar = Calendar.getInstance();
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            calendar.setTimeInMillis(service.lastActivityTime);
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.service.getPackageName();
            }
        }
        return NO_SCANNER_PACKAGE;
    }

    public static Uri getContentUri(Context mContext) {
        String scannerPackage = getScannerPackageName(BeaconScannerService.class,mContext);
        Uri BASE_CONTENT_URI = Uri.parse("content://" + scannerPackage.concat(CONTENT_PROVIDER_AUTHORITY_SUFFIX));
        return BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
    }

    /**
     * Asks SyviBex to register again as a client, with the rebind flag set.
     */
    public static void initOnyxSDK(Context mContext, String packageName) {
            System.out.println("PSX Send scanner rebind intent");
            Intent serviceIntent = new Intent(mContext, SyviBex.class);
            serviceIntent.putExtra(EXTRA_ACTION, MSG_REGISTER_CLIENT);
            serviceIntent.putExtra("service_scanner_rebind", true);
            mContext.startService(serviceIntent);
    }
}
