/*
 * Holds one scanned beacon's radio readings and Bluetooth identity, and derives distance and a
 * proximity bucket from them on demand. getAccuracy feeds txPower and either the running-average
 * RSSI or the raw RSSI into IBeaconUtils, and getProximity buckets that distance, so both follow
 * the latest setter calls. Instances compare and hash by Bluetooth address, ignoring case. They
 * travel between components as a Parcelable whose read order mirrors writeToParcel.
 */
package com.syvibex;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvibex.utils.IBeaconUtils;

public class Beacon implements Parcelable{
    public static final int PROXIMITY_UNKNOWN = 0;
    public static final int PROXIMITY_IMMEDIATE = 1;
    public static final int PROXIMITY_NEAR = 2;
    public static final int PROXIMITY_FAR = 3;
    /**
     * Stored proximity, -1 until setProximity or unparcelling sets it. getProximity ignores it and
     * recomputes, but writeToParcel sends this stored value, so it must not be null when
     * parcelled.
     */
    protected Integer proximity = -1;
    protected int rssi;
    protected int txPower;
    /**
     * When non-null, this replaces rssi as the input to getAccuracy.
     */
    protected Double runningAverageRssi = null;
    /**
     * Filled only by unparcelling; getAccuracy recomputes instead of reading it.
     */
    protected Double accuracy;
    protected String bluetoothAddress;
    protected BluetoothDevice bluetoothDevice;

    public Beacon(){
    }

    /**
     * Copies every field, sharing the same BluetoothDevice reference.
     */
    public Beacon(Beacon otherBeacon){
        this.proximity = otherBeacon.proximity;
        this.accuracy = otherBeacon.accuracy;
        this.runningAverageRssi = otherBeacon.runningAverageRssi;
        this.setRssi(otherBeacon.rssi);
        this.setTxPower(otherBeacon.txPower);
        this.bluetoothAddress = otherBeacon.bluetoothAddress;
        this.bluetoothDevice = otherBeacon.bluetoothDevice;
    }

    public int getProximity() {
        return IBeaconUtils.calculateBeaconProximity(getAccuracy());
    }

    public double getAccuracy() {
        return IBeaconUtils.calculateBeaconDistance(txPower, (runningAverageRssi != null ? runningAverageRssi : rssi));
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getBluetoothAddress(){
        return bluetoothAddress;
    }

    public BluetoothDevice getBluetoothDevice(){return this.bluetoothDevice;}

    public void setBluetoothDevice(BluetoothDevice device){this.bluetoothDevice = device;}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. runningAverageRssi is not in the
     * parcel, so it comes back null and getAccuracy falls back to rssi.
     */
    private Beacon(Parcel in) {
        this.proximity = in.readInt();
        this.accuracy = in.readDouble();
        this.setRssi(in.readInt());
        this.setTxPower(in.readInt());
        this.bluetoothAddress = in.readString();
        this.bluetoothDevice = (BluetoothDevice) in.readValue(BluetoothDevice.class.getClassLoader());
    }

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    @Override
    public String toString() {
        return "Beacon{" +
                " proximity=" + getProximity() +
                ", accuracy=" + getAccuracy() +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", runningAverageRssi=" + runningAverageRssi +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean mEquals = false;
        // A non-Beacon or null argument gives false, and two null addresses count as equal.
        if (o instanceof Beacon) {
            Beacon otherBeacon = (Beacon)o;
            mEquals = otherBeacon.getBluetoothAddress() == null ? this.getBluetoothAddress() == null
                    : otherBeacon.getBluetoothAddress().equalsIgnoreCase(this.getBluetoothAddress());
        }
        return mEquals;

    }

    @Override
    public int hashCode() {
        // Lowercases the address so that addresses equal under equalsIgnoreCase hash alike, e.g.
        // AA:BB and aa:bb.
        return bluetoothAddress == null ? 0 : bluetoothAddress.toLowerCase().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.proximity);
        dest.writeDouble(this.getAccuracy());
        dest.writeInt(this.rssi);
        dest.writeInt(this.txPower);
        dest.writeString(this.bluetoothAddress);
        dest.writeValue(this.bluetoothDevice);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setProximity(Integer proximity) {
        this.proximity = proximity;
    }
}
