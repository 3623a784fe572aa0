package com.syvibex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Background scan periods of the scanner service. The between-scan period is kept in
 * SharedPreferences so that a restarted scanner reads it before any client registers.
 */
public abstract class IBeaconSettings {

    private static final String PREFERENCES_NAME = "ibeacon_settings";
    private static final String KEY_BACKGROUND_BETWEEN_SCAN_PERIOD = "background_between_scan_period";
    /**
     * Same defaults as ServiceUtils.DEFAULT_BACKGROUND_SCAN_PERIOD and
     * DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD.
     */
    private static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 2000L;
    private static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 5000L;

    /**
     * Milliseconds each background scan lasts. No client sets it, so it is always the default.
     */
    public static long getBackgroundScanPeriod(Context context) {
        return DEFAULT_BACKGROUND_SCAN_PERIOD;
    }

    /**
     * Milliseconds between background scans.
     */
    public static long getBackgroundBetweenScanPeriod(Context context) {
        return getPreferences(context).getLong(KEY_BACKGROUND_BETWEEN_SCAN_PERIOD, DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
    }

    /**
     * One value serves all clients: the last package to set it wins.
     */
    public static void setBackgroundBetweenScanPeriod(Context context, long period, String packageName) {
        Log.i("Scanner", "Background between scan period set to " + period + " ms by " + packageName);
        getPreferences(context).edit().putLong(KEY_BACKGROUND_BETWEEN_SCAN_PERIOD, period).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
