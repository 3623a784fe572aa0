/*
 * Writes fixed or caller-supplied byte values to beacon characteristics through a BluetoothGatt
 * held by the instance. Callers must call setBluetoothGatt before any write, since every write
 * goes through getmBluetoothGatt, and setmContext supplies the context passed to logging. Each
 * method stages the bytes with setValue on the characteristic and then requests the write; on API
 * levels below 18 every method returns without doing anything.
 */
package com.welbezo.service.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import com.welbezo.service.logging.Log;

/**
 * Helps to write values on BLE Characteristic
 */
public class OpsOnCharacteristics {

    private Context mContext;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Writes the single byte 1; the write request is asynchronous in Android, so completion
     * arrives through the GATT callback rather than here.
     */
    public void writeOnBuzzerCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v("BluetoothConn", "Write value on normal buzzer characteristic " + bluetoothGattCharacteristic.getUuid().toString(), getmContext());
            byte[] buzz = new byte[]{(byte)0x01};
            bluetoothGattCharacteristic.setValue(buzz);
            getmBluetoothGatt().writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    /**
     * Example: duration 500 (0x01F4) becomes {0xF4, 0x01}; a negative short such as -1 becomes
     * {0xFF, 0xFF} because the masks work on its two low bytes.
     */
    public void writeOnBuzzerCharacteristic(BluetoothGattCharacteristic buzzerExtendedCharact, short duration) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v("BluetoothConn", "Write value on custom buzzer characteristic " + buzzerExtendedCharact.getUuid().toString() + " with value " + duration, getmContext());
            Log.v("BluetoothConn", "GATT is " + getmBluetoothGatt(), getmContext());
            // Little-endian encoding of the duration
            byte[] buzz = new byte[]{(byte)(duration&0xff), (byte)((duration&0xff00)>>8)};
            buzzerExtendedCharact.setValue(buzz);
            getmBluetoothGatt().writeCharacteristic(buzzerExtendedCharact);
        }
    }

    /**
     * Sends the same one-byte value 1 as the plain buzzer write, here to the connection control
     * characteristic.
     */
    public void writeConnectionControlCharacteristic(BluetoothGattCharacteristic onyxConnectionControlCharacteristic) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v("BluetoothConn", "Write value on connection control char " + onyxConnectionControlCharacteristic, getmContext());
            byte[] buzz = new byte[]{(byte)0x01};
            onyxConnectionControlCharacteristic.setValue(buzz);
            getmBluetoothGatt().writeCharacteristic(onyxConnectionControlCharacteristic);
        }
    }

    public void writeInitConfigCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] configStr) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v("BluetoothConn", "Write value on init config char "+bluetoothGattCharacteristic.getUuid(), getmContext());
            int charaProp;
            charaProp = bluetoothGattCharacteristic.getProperties();

            // The write-property check only decides whether to log; the value is written whether
            // or not the characteristic allows it.
            if((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE)
                Log.e("BluetoothConn", "Have write permission", getmContext());

            bluetoothGattCharacteristic.setValue(configStr);
            getmBluetoothGatt().writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    /**
     * Unlike the init variant, this writes the given bytes without checking the characteristic's
     * properties.
     */
    public void writeTransfConfigCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] configstr) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v("BluetoothConn", "Write value on transfer config char "+bluetoothGattCharacteristic.getUuid(), getmContext());
            bluetoothGattCharacteristic.setValue(configstr);
            getmBluetoothGatt().writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Must be set before any write method runs; the writes call writeCharacteristic on this object
     * without a null check.
     */
    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }


}
