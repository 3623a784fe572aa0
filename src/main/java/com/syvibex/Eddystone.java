/*
 * Extends Beacon with the data of one Eddystone frame and has one constructor per frame kind. UID
 * frames fill namespaceId and instanceId, URL frames fill url, and TLM frames fill battery,
 * temperature, PDU count and time since boot; each constructor sets frameType to match. Fields of
 * the other kinds stay null or zero. Distance comes from its own getAccuracy, which the inherited
 * getProximity then buckets. Instances cross components as a Parcelable whose read order mirrors
 * writeToParcel.
 */
package com.syvibex;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvibex.utils.IBeaconUtils;

public class Eddystone extends Beacon implements Parcelable{

    protected String namespaceId;
    protected String instanceId;
    protected int frameType;
    /**
     * Frame type codes that BeaconFactory compares with byte 11 of the advertisement.
     */
    public static final int UUID_FRAME = 0x00;
    public static final int URL_FRAME = 0x10;
    public static final int TLM_FRAME = 0x20;
    protected String url;
    private int battery;
    private double temperature;
    private int PDUCount;
    private int timeSinceBoot;


    /**
     * TLM constructor: txPower is never set here and stays 0, which then feeds getAccuracy. device
     * must be non-null because its address is read.
     */
    public Eddystone(int battery, double temperature, int PDUCount, int timeSinceBoot, int rssi, BluetoothDevice bluetoothDevice
    ) {
        this.setBattery(battery);
        this.setTemperature(temperature);
        this.setPDUCount(PDUCount);
        this.setTimeSinceBoot(timeSinceBoot);
        this.rssi = rssi;
        this.bluetoothDevice = bluetoothDevice;
        this.bluetoothAddress = bluetoothDevice.getAddress();
        this.frameType = TLM_FRAME;
    }


    /**
     * device must be non-null because its address is read directly; the same holds for the URL
     * constructor below.
     */
    public Eddystone(String namespaceId, String instanceId, int rssi, int power, BluetoothDevice device) {
        this.setNamespaceId(namespaceId);
        this.setInstanceId(instanceId);
        this.setRssi(rssi);
        this.setTxPower(power);
        this.bluetoothDevice = device;
        this.bluetoothAddress = device.getAddress();
        this.setFrameType(UUID_FRAME);
        this.getProximity();
    }

    public Eddystone(String urlScheme, int rssi, int power, BluetoothDevice device) {
        this.setUrl(urlScheme);
        this.setRssi(rssi);
        this.setTxPower(power);
        this.bluetoothDevice = device;
        this.bluetoothAddress = device.getAddress();
        this.setFrameType(URL_FRAME);
        this.getProximity();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes, so a change to one must be mirrored in the
     * other. runningAverageRssi is not carried.
     */
    private Eddystone(Parcel in) {
        this.setNamespaceId(in.readString());
        this.setInstanceId(in.readString());
        this.proximity = in.readInt();
        this.accuracy = in.readDouble();
        this.setRssi(in.readInt());
        this.setTxPower(in.readInt());
        this.bluetoothAddress = in.readString();
        this.bluetoothDevice = (BluetoothDevice)in.readValue(BluetoothDevice.class.getClassLoader());
        this.setFrameType(in.readInt());
        this.setUrl(in.readString());
        this.battery = in.readInt();
        this.temperature = in.readDouble();
        this.PDUCount = in.readInt();
        this.timeSinceBoot = in.readInt();
    }

    public static final Creator<Eddystone> CREATOR = new Creator<Eddystone>() {
        public Eddystone createFromParcel(Parcel in) {
            return new Eddystone(in);
        }

        public Eddystone[] newArray(int size) {
            return new Eddystone[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getNamespaceId());
        dest.writeString(this.getInstanceId());
        // Proximity is written freshly computed rather than taken from the stored field, unlike
        // Beacon.writeToParcel.
        dest.writeInt(this.getProximity());
        dest.writeDouble(this.getAccuracy());
        dest.writeInt(this.getRssi());
        dest.writeInt(this.getTxPower());
        dest.writeString(this.getBluetoothAddress());
        dest.writeValue(this.getBluetoothDevice());
        dest.writeInt(this.getFrameType());
        dest.writeString(this.getUrl());
        dest.writeInt(this.battery);
        dest.writeDouble(this.temperature);
        dest.writeInt(this.PDUCount);
        dest.writeInt(this.timeSinceBoot);
    }

    /**
     * Built from the concatenated ids. For URL and TLM frames both ids are null, so the text is
     * "nullnull" and all such instances share one hash.
     */
    @Override
    public int hashCode() {
        return (this.getNamespaceId() + this.getInstanceId()).hashCode();
    }

    @Override
    public double getAccuracy() {
        return IBeaconUtils.distanceFromRssi(this.rssi, this.txPower);
    }

    @Override
    public String toString() {
        return "Eddystone={" +
                " namespaceId = " + this.getNamespaceId() +
                ", instanceId = " + this.getInstanceId() +
                ", url = " + this.getUrl() +
                ", proximity=" + this.getProximity() +
                ", accuracy=" + this.getAccuracy() +
                ", rssi=" + this.getRssi() +
                ", txPower=" + this.getTxPower() +
                ", bluetoothAddress='" + this.bluetoothAddress + '\'' +
                ", runningAverageRssi=" + this.runningAverageRssi +
                ", battery = " + battery +
                ", temperature = " + temperature +
                ", PDU Count = " + PDUCount +
                ", time since boot = " + timeSinceBoot +
                '}';
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getPDUCount() {
        return PDUCount;
    }

    public void setPDUCount(int PDUCount) {
        this.PDUCount = PDUCount;
    }

    public int getTimeSinceBoot() {
        return timeSinceBoot;
    }

    public void setTimeSinceBoot(int timeSinceBoot) {
        this.timeSinceBoot = timeSinceBoot;
    }

}
