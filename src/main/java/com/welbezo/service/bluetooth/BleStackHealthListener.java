package com.welbezo.service.bluetooth;

/**
 * Receives Bluetooth stack health events and Bluetooth adapter state changes.
 */
public interface BleStackHealthListener {
    /**
     * @param errorCode BleStackHealth.BLE_EVENT_EMPTY_SCANS (1) or BLE_EVENT_INVALID_RSSI (2)
     */
    void onBleStackEvent(int errorCode);

    /**
     * @param state one of the BluetoothAdapter.STATE_* values
     */
    void onBluetoothStateChanged(int state);
}
