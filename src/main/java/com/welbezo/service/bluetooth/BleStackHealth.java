/*
 * Keeps per-minute counts of empty BLE scans and of beacons with invalid RSSI, reported by callers
 * through the two increment methods. When a count passes 15 within one calendar minute, the
 * registered listener gets the matching event code and the count resets. For empty scans a
 * Bluetooth restart is also attempted, spaced by a wait that grows with each restart. The shared
 * instance comes from getInstance, and the trigger methods broadcast scan events under a
 * package-name-based action.
 */
package com.welbezo.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welbezo.service.SyviBex;

import java.util.Date;

/**
 * Checks BLE stack health.
 */
public class BleStackHealth implements BleStackHealthListener {
    private static BleStackHealth sInstance;
    private int emptyScanCounter=0,invalidRssiBeaconCounter=0;
    private final int EMPTY_SCAN_TRESHOLD =15;
    private final int INVALID_RSSI_BEACON_TRESHOLD =15;
    public static final int BLE_EVENT_EMPTY_SCANS = 1, BLE_EVENT_INVALID_RSSI = 2;
    /**
     * Start of the minute bucket for each counter, and the time of the last restart attempt; all
     * begin at construction, so the first restart waits at least 30 s from then.
     */
    private Date emptyScanPeriod, invalidRssiBeaconPeriod, forceInitDate;
    private SyviBex mSyviBex;
    private static final int INIT_INTERVAL = 30;
    /**
     * Number of restarts done so far; it only grows and lengthens the wait before the next
     * restart.
     */
    private int reInitBluetooth = 0;
    private BleStackHealthListener mListener;
    private Context mContext;
    private boolean restartBluetoothInProgress;

    private BleStackHealth(SyviBex service) {
        emptyScanPeriod = new Date();
        invalidRssiBeaconPeriod = new Date();
        forceInitDate = new Date();
        reInitBluetooth = 0;
        restartBluetoothInProgress = false;
        mContext = service.getApplicationContext();
        mSyviBex = service;
    }

    /**
     * Lazily creates the singleton; the service argument is used only on the first call and
     * ignored afterwards.
     */
    public static BleStackHealth getInstance(SyviBex service) {
        if (sInstance == null) {
            sInstance = new BleStackHealth(service);
            return sInstance;
        } else {
            return sInstance;
        }
    }
    public void resetEmptyScanCounter()
    {
        emptyScanCounter=0;
    }
    /**
     * Returns null when the device lacks the BLE feature or runs below API 18, so callers must
     * check before use.
     */
    public BluetoothAdapter getBluetoothAdapter(){
        BluetoothAdapter bluetoothAdapter=null;

        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return bluetoothAdapter;
    }
    @Override
    public void onBleStackEvent(int event_type) {

    }
    public void restartBluetooth(){


    }

    @Override
    public void onBluetoothStateChanged(int state) {

    }

    public void incrementEmptyScanCounter() {

        Date current = new Date();


        // The bucket is the calendar minute in local time, compared field by field; e.g. calls at
        // 10:05:59 and 10:06:00 fall in different buckets although one second apart.
        if (current.getMinutes() == emptyScanPeriod.getMinutes() && current.getHours() == emptyScanPeriod.getHours() && current.getDate() == emptyScanPeriod.getDate() && current.getMonth() == emptyScanPeriod.getMonth() && current.getYear() == emptyScanPeriod.getYear()) {
            emptyScanCounter++;
            if (emptyScanCounter > EMPTY_SCAN_TRESHOLD) {
                Date eligibleDate =null;
                // Backoff: the next restart is allowed only (reInitBluetooth + 1) × 30 s after the
                // last one, e.g. 30 s with no restarts yet, 90 s after two.
                eligibleDate = new Date(forceInitDate.getTime() + (reInitBluetooth + 1) * INIT_INTERVAL * 1000);
                if(current.compareTo(eligibleDate) > 0) {
                    forceInitDate = current;
                    reInitBluetooth++;
                    restartBluetooth();
                }

                if(mListener!=null) {
                    mListener.onBleStackEvent(BLE_EVENT_EMPTY_SCANS);
                }

                // Resetting to 0 means another 16 empty scans in the same minute are needed before
                // the next event.
                resetEmptyScanCounter();
            }
        } else {
            if (emptyScanCounter > EMPTY_SCAN_TRESHOLD) {
                Date eligibleDate =null;
                eligibleDate = new Date(forceInitDate.getTime() + (reInitBluetooth + 1) * INIT_INTERVAL * 1000);
                if(current.compareTo(eligibleDate) > 0) {
                    forceInitDate = current;
                    reInitBluetooth++;
                    restartBluetooth();
                }

                if(mListener!=null) {
                    mListener.onBleStackEvent(BLE_EVENT_EMPTY_SCANS);
                }
            }

            // A new minute starts at 1 because the current call is itself an empty scan.
            emptyScanCounter = 1;
            emptyScanPeriod = current;
        }
    }

    public void incrementInvalidRssiBeaconCounter() {
        Date current = new Date();

        if (current.getMinutes() == invalidRssiBeaconPeriod.getMinutes() && current.getHours() == invalidRssiBeaconPeriod.getHours() && current.getDate() == invalidRssiBeaconPeriod.getDate() && current.getMonth() == invalidRssiBeaconPeriod.getMonth() && current.getYear() == invalidRssiBeaconPeriod.getYear()) {
            invalidRssiBeaconCounter++;
            if(invalidRssiBeaconCounter>INVALID_RSSI_BEACON_TRESHOLD)
            {
                if(mListener!=null) {
                    mListener.onBleStackEvent(BLE_EVENT_INVALID_RSSI);
                }
                resetInvalidRssiBeaconCounter();
            }
        }
        else
        {
            if (invalidRssiBeaconCounter > INVALID_RSSI_BEACON_TRESHOLD) {
                if(mListener!=null) {
                    mListener.onBleStackEvent(BLE_EVENT_INVALID_RSSI);
                }
            }
            invalidRssiBeaconCounter = 1;
            invalidRssiBeaconPeriod = current;
        }
    }
    public void resetInvalidRssiBeaconCounter()
    {
        invalidRssiBeaconCounter =0;
    }

    /**
     * Receivers must register for the action formed from the package name plus .scan and read the
     * scan_event extra to tell empty_scans from invalid_rssi.
     */
    public void triggerEmptyScansEvent() {
        Intent intent = new Intent(mContext.getPackageName() + ".scan");
        intent.putExtra("scan_event","empty_scans");
        mContext.sendBroadcast(intent);
    }

    public void triggerInvalidRssiEvent() {
        Intent intent = new Intent(mContext.getPackageName() + ".scan");
        intent.putExtra("scan_event","invalid_rssi");
        mContext.sendBroadcast(intent);
    }

    public void setBleStackHealthListener(BleStackHealthListener listener) {
        this.mListener = listener;
    }
}
