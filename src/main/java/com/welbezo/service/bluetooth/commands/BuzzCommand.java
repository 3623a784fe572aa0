/*
 * Makes a beacon buzz over Bluetooth LE in one connect, write and disconnect cycle.
 * connectToDevice opens a GATT client. On connection, the callback checks the device name against
 * the account's name list, arms the inherited timeout and starts service discovery.
 * onServicesDiscovered writes either the plain buzzer characteristic or the extended one carrying
 * buzzPattern, and a successful write disconnects. The disconnected callback cancels the timeout
 * and closes the gatt, while the timeout disconnects if any step stalls.
 */
package com.welbezo.service.bluetooth.commands;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.bluetooth.BleCharacteristics;
import com.welbezo.service.bluetooth.OpsOnCharacteristics;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;

import java.util.ArrayList;

public class BuzzCommand extends BleCommand{

    /**
     * Performs the actual writes; it receives the gatt and context only after the device passes
     * the name check.
     */
    private OpsOnCharacteristics opsOnCharacteristics = new OpsOnCharacteristics();
    private BeaconInfo beaconInfo;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private Beacon beacon;
    /**
     * Zero selects the plain buzzer write; any other value is sent on the extended characteristic.
     */
    private short buzzPattern;

    /**
     * Source of allowed device names; it may be null, in which case every device is accepted.
     */
    private AccountOperations accountOperations;

    /**
     * Only stores its arguments; nothing connects until connectToDevice is called.
     */
    public BuzzCommand(BeaconInfo beaconInfo, BluetoothAdapter bluetoothAdapter, Context context, short buzzPattern, AccountOperations accountOperations){
        this.beaconInfo = beaconInfo;
        this.bluetoothAdapter = bluetoothAdapter;
        this.context = context;
        this.buzzPattern = buzzPattern;
        this.accountOperations = accountOperations;
    }

    /**
     * Uses the iBeacon record when present, otherwise the Eddystone one, and connects by that
     * record's Bluetooth address. autoConnect is false, so Android attempts a direct connection
     * instead of waiting for the device to appear. Does nothing below API 18.
     */
    public void connectToDevice(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (beaconInfo.getIBeacon() != null) {
                this.beacon = beaconInfo.getIBeacon();
            } else {
                this.beacon = beaconInfo.getEddystone();
            }

            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(beacon.getBluetoothAddress());
            device.connectGatt(context, false, mGattCallback);
        }
    }

    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v("BluetoothConn", "Connected to device with bluetooth address " + gatt.getDevice().getAddress(), context);

                Log.d("ExecConfApp", "Connected to beacon", context);

                boolean isExtBeacon = false;
                String deviceName = gatt.getDevice().getName();

                ArrayList<DeviceName> deviceNameList;

                if (accountOperations != null) {
                    deviceNameList = accountOperations.getDeviceNameList();
                }else{
                    deviceNameList = new ArrayList<>();
                }

                Log.d("DeviceName", "Device list is "+deviceNameList.size(), context);

                // An empty list accepts any device. Otherwise the match is case-insensitive: a
                // device named ONYX matches a listed onyx, and a device with no name never
                // matches. The loop keeps going after a match only to log the remaining names.
                if (deviceNameList.size() > 0){
                    for (DeviceName deviceN : deviceNameList){
                        Log.d("DeviceName", "Beacon name is "+deviceName+" from CMS is "+deviceN.name, context);

                        if (deviceName != null && deviceName.toLowerCase().equals(deviceN.name.toLowerCase())){
                            Log.d("DeviceName", "Device name checked and OK", context);
                            isExtBeacon = true;
                        }
                    }
                }else{
                    isExtBeacon = true;
                }


                // Only accepted devices go on to the timeout and service discovery; others are
                // let go.
                if (isExtBeacon) {
                    // Armed before discovery, so the timeout also covers discovery and the write.
                    disableScanningAfterDelay();
                    // Stored here so the inherited disconnect and failure helpers can reach this
                    // gatt.
                    mBluetoothGatt = gatt;
                    opsOnCharacteristics.setBluetoothGatt(mBluetoothGatt);
                    opsOnCharacteristics.setmContext(context);
                    gatt.discoverServices();
                } else {
                    // Rejected devices are dropped without storing the gatt or arming a timeout.
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v("BluetoothConn", "Disconnected from device with bluetooth address " + gatt.getDevice().getAddress(), context);
                // Cancels the pending timeout once the link is down, and closes the client.
                disconnectDevice();
                // Close releases the client registration taken by connectGatt; the gatt is not
                // used again after this.
                gatt.close();
            }else if (newState == BluetoothProfile.STATE_CONNECTING){
                Log.v("BluetoothConn", "Connecting to device with bluetooth address "+gatt.getDevice().getAddress(), context);
            }else if (newState == BluetoothProfile.STATE_DISCONNECTING){
                Log.v("BluetoothConn", "Disconnecting to device with bluetooth address "+gatt.getDevice().getAddress(), context);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            //Checking if onyx buzz and temperature service is present
            BluetoothGattService service = gatt.getService(BleCharacteristics.ONYX_TEMP_BUZZ_SERVICE);
            if (service != null) {
                //Service found
                Log.v("BluetoothConn", "Temperature and buzz service found. No of characters is " + service.getCharacteristics().size(), context);

                BluetoothGattCharacteristic buzzerCharacteristic = service.getCharacteristic(BleCharacteristics.BUZZER_CHARACTERISTIC);
                BluetoothGattCharacteristic buzzerExtCharacteristic = service.getCharacteristic(BleCharacteristics.BUZZER_EXT_CHARACTERISTIC);

                // 0 writes the plain buzzer with no pattern; any other value writes the extended
                // characteristic with the pattern.
                if (buzzPattern == 0){
                    if (buzzerCharacteristic != null){
                        opsOnCharacteristics.writeOnBuzzerCharacteristic(buzzerCharacteristic);
                    }else{
                        Log.e("BluetoothConn", "Buzzer extended characteristic not found", context);
                        // The failure helper disconnects through the stored gatt; the direct
                        // disconnect below asks again on the same gatt.
                        finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                        gatt.disconnect();
                    }
                }else{
                    if (buzzerExtCharacteristic != null){
                        opsOnCharacteristics.writeOnBuzzerCharacteristic(buzzerExtCharacteristic, buzzPattern);
                    }else{
                        Log.e("BluetoothConn", "Buzzer extended characteristic not found", context);
                        finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                        gatt.disconnect();
                    }
                }
                //End of custom buzz pattern
            } else {
                Log.e("BluetoothConn", "Onyx buzz and temperature service not found", context);
                // There is no direct disconnect here; the failure helper uses the gatt stored in
                // the connected step.
                finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
            }//end service != null
        }//end onServicesDiscovered

        // Left empty because this command only writes, so no read result is expected.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
            // A failed write leaves the link up; the armed timeout then disconnects it after
            // CONNECTION_TIMEOUT seconds.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // UUIDs are compared by their string form; a write to any other characteristic is
                // ignored here.
                if (characteristic.getUuid().toString().equals(BleCharacteristics.BUZZER_CHARACTERISTIC.toString())) {
                    Log.v("BluetoothConn", "Buzzer characteristic wrote successfully", context);
                    disconnectDevice();
                }else if (characteristic.getUuid().toString().equals(BleCharacteristics.BUZZER_EXT_CHARACTERISTIC.toString())){
                    Log.v("BluetoothConn", "Custom buzzer wrote successfully", context);
                    disconnectDevice();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications play no part in this command, so the base class handling is kept.
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };
}
