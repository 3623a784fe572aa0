/*
 * Base for one-shot Bluetooth LE GATT commands: it holds the connected BluetoothGatt, a queue of
 * characteristics to read and two state flags, and runs a single-thread worker that enforces a
 * connection timeout. A subclass stores the gatt once connected and calls
 * disableScanningAfterDelay to arm the timeout. It then either writes directly or calls
 * continueWithSyncBeacon to queue known characteristics and start the first read. disconnectDevice
 * and finishReadingCharacteristicsForDeviceFailed end the session and cancel the pending timeout.
 * Every GATT step is skipped below API 18 (JELLY_BEAN_MR2), where these Bluetooth LE APIs do not
 * exist.
 */
package com.welbezo.service.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.welbezo.service.bluetooth.BleCharacteristics;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BleCommand {
    /** Connection timeout in seconds */
    protected static int CONNECTION_TIMEOUT = 10;

    protected BluetoothGatt mBluetoothGatt;
    /**
     * Cleared by the timeout and by disconnectDevice; volatile because the timeout runs on the
     * worker thread while GATT callbacks arrive on another thread.
     */
    protected volatile boolean mConnectionInProgress = false;
    /**
     * True while a characteristic read is outstanding; readCharacteristic issues nothing while it
     * is set, so only one read is in flight at a time.
     */
    protected volatile boolean mReadingCharacteristic = false;
    /**
     * Handle of the last armed timeout; each disableScanningAfterDelay call overwrites it, so only
     * the most recent timeout can be cancelled.
     */
    protected ScheduledFuture<?> mScheduledFuture;
    /**
     * One worker thread per command instance, used only to run the timeout.
     */
    protected ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Queue of characteristics to read, filled by continueWithSyncBeacon; readCharacteristic
     * always reads index 0.
     */
    protected ArrayList<BluetoothGattCharacteristic> mCharacteristicsList = new ArrayList<>();
    protected Context context;

    /**
     * Arms the timeout: after CONNECTION_TIMEOUT seconds (10 by default) the task clears both
     * flags and disconnects, so a device that never answers cannot hold the command open. It does
     * not close the gatt; closing is left to the subclass's disconnected callback.
     */
    protected void disableScanningAfterDelay() {
        Runnable disableScanning = new Runnable() {
            @Override
            public void run() {
                // With no stored gatt there is nothing to drop, e.g. when the device was rejected
                // before mBluetoothGatt was set.
                if (mBluetoothGatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Log.v("BluetoothConn", "Disable command execution. Stop connection and execute next command", context);
                    mConnectionInProgress = false;
                    mReadingCharacteristic = false;
                    mBluetoothGatt.disconnect();
                }
            }
        };

        mScheduledFuture = mWorker.schedule(disableScanning, CONNECTION_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Clears the connection flag and requests the disconnect. It then cancels the pending timeout
     * with interruption, so the timeout cannot fire a second disconnect later. With no stored gatt
     * it does nothing, and the timeout stays armed.
     */
    protected void disconnectDevice(){
        if (mBluetoothGatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mConnectionInProgress = false;
            mBluetoothGatt.disconnect();
            if (this.mScheduledFuture != null){
                this.mScheduledFuture.cancel(true);
            }
        }
    }

    /**
     * Starts a read of the head of the queue unless one is already pending. It does not remove the
     * head, so calling it again after the flag is cleared reads the same entry until something
     * else shrinks the list.
     */
    protected void readCharacteristic(){
        Log.v("BluetoothConn", "Read characteristic. Read of characteristic in progress "+mReadingCharacteristic, context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !mReadingCharacteristic) {
            if (mCharacteristicsList.size() > 0) {
                Log.d("ConfBcn", "Read charact, bluetooth gatt "+mBluetoothGatt, context);
                if (mBluetoothGatt != null){
                    Log.d("ConfBcn", "Charact to read is "+mCharacteristicsList.get(0), context);
                    mBluetoothGatt.readCharacteristic(mCharacteristicsList.get(0));
                }
                // Set even when no gatt is stored, so later calls still issue nothing until the
                // flag is cleared.
                mReadingCharacteristic = true;
            }else{
                // An empty queue means nothing is left to read, so the flag is dropped.
                mReadingCharacteristic = false;
            }
        }
    }

    /**
     * Queues, in a fixed order, each characteristic of the main beacon service that exists, then
     * starts the first read. Example: a service lacking the battery and power characteristics
     * yields eight entries with uuid first, and the uuid one is read first. It appends to the
     * existing list, so a second call on the same command queues duplicates.
     */
    protected void continueWithSyncBeacon(BluetoothGatt gatt){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothGattService service = gatt.getService(BleCharacteristics.ONYX_BEACON_SERVICE);
            if (service != null) {
                //Service found
                Log.v("BluetoothConn", "Found Onyx Main Service. No of characteristics is " + service.getCharacteristics().size(), context);
                // A service with no characteristics queues nothing, and no read starts.
                if (service.getCharacteristics().size() != 0) {
                    BluetoothGattCharacteristic uuidCharacteristic = service.getCharacteristic(BleCharacteristics.UUID_CHARACTERISTIC);
                    BluetoothGattCharacteristic majorCharacteristic = service.getCharacteristic(BleCharacteristics.MAJOR_CHARACTERISTIC);
                    BluetoothGattCharacteristic minorCharacteristic = service.getCharacteristic(BleCharacteristics.MINOR_CHARACTERISTIC);
                    BluetoothGattCharacteristic batteryCharacteristic = service.getCharacteristic(BleCharacteristics.BATTERY_CHARACTERISTIC);
                    BluetoothGattCharacteristic frequencyCharacteristic = service.getCharacteristic(BleCharacteristics.FREQUENCY_CHARACTERISTIC);
                    BluetoothGattCharacteristic powerCharacteristic = service.getCharacteristic(BleCharacteristics.POWER_CHARACTERISTIC);
                    BluetoothGattCharacteristic hardwareCharacteristic = service.getCharacteristic(BleCharacteristics.HARDWARE_CHARACTERISTIC);
                    BluetoothGattCharacteristic firmwareCharacteristic = service.getCharacteristic(BleCharacteristics.FIRMWARE_CHARACTERISTIC);
                    BluetoothGattCharacteristic sysidCharacteristic = service.getCharacteristic(BleCharacteristics.SYSID_CHARACTERISTIC);
                    BluetoothGattCharacteristic revisionCharacteristic = service.getCharacteristic(BleCharacteristics.REVISION_UUID);

                    if (uuidCharacteristic != null) {
                        Log.d("ConfBcn", "Add uuid char to list", context);
                        mCharacteristicsList.add(uuidCharacteristic);
                    }

                    if (majorCharacteristic != null) {
                        Log.d("ConfBcn", "Add major char to list", context);
                        mCharacteristicsList.add(majorCharacteristic);
                    }

                    if (minorCharacteristic != null) {
                        Log.d("ConfBcn", "Add minor char to list", context);
                        mCharacteristicsList.add(minorCharacteristic);
                    }

                    if (batteryCharacteristic != null) {
                        Log.d("ConfBcn", "Add battery char to list", context);
                        mCharacteristicsList.add(batteryCharacteristic);
                    }

                    if (frequencyCharacteristic != null) {
                        Log.d("ConfBcn", "Add frequency char to list", context);
                        mCharacteristicsList.add(frequencyCharacteristic);
                    }

                    if (powerCharacteristic != null) {
                        Log.d("ConfBcn", "Add power char to list", context);
                        mCharacteristicsList.add(powerCharacteristic);
                    }

                    if (hardwareCharacteristic != null) {
                        Log.d("ConfBcn", "Add hardware char to list", context);
                        mCharacteristicsList.add(hardwareCharacteristic);
                    }

                    if (firmwareCharacteristic != null) {
                        Log.d("ConfBcn", "Add firmware char to list", context);
                        mCharacteristicsList.add(firmwareCharacteristic);
                    }

                    // Revision is queued before sysid, the reverse of the order in which they were
                    // fetched above.
                    if (revisionCharacteristic != null) {
                        Log.d("ConfBcn", "Add rev char to list", context);
                        mCharacteristicsList.add(revisionCharacteristic);
                    }

                    if (sysidCharacteristic != null) {
                        Log.d("ConfBcn", "add sysid to list", context);
                        mCharacteristicsList.add(sysidCharacteristic);
                    }

                    readCharacteristic();
                }
            }
        }
    }

    /**
     * Clears the read flag so a later readCharacteristic is not blocked, then ends the session
     * through disconnectDevice.
     */
    protected void finishReadingCharacteristicsForDeviceFailed(String bluetoothAddress){
        Log.e("BluetoothConn", "Failed to read characteristics from device with bluetooth address "+bluetoothAddress, context);
        mReadingCharacteristic = false;
        disconnectDevice();
    }//end finishReadingCharacteristicsForDeviceFailed
}
