package com.radiusnetworks.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Stand-in for Radius Networks' BluetoothCrashResolver (not served here). The real one works
 * around a fault of an old Android Bluetooth stack that crashed when it had seen too many devices;
 * Robolectric's Bluetooth has no such fault, so there is nothing to watch or resolve.
 */
public class BluetoothCrashResolver {

    public BluetoothCrashResolver(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback scanCallback) {
    }
}
