package com.welbezo.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the new adapter state of each Bluetooth state change broadcast to the listener.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private BleStackHealthListener mListener;

    public BluetoothStateReceiver(BleStackHealthListener listener) {
        mListener = listener;
    }

    /**
     * A broadcast without a state passes BluetoothAdapter.ERROR.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
    }
}
