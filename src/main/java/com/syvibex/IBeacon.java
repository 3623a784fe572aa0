/*
 * Holds one observed iBeacon reading: proximity UUID, major and minor, on top of the proximity,
 * accuracy, rssi, tx power and Bluetooth fields inherited from Beacon. Instances are built
 * directly, copied through the copy constructor, which clone also uses, or rebuilt from a Parcel
 * through CREATOR. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.syvibex;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IBeacon instance represents a single observation of the Beacon transmission, describing
 * the observed <code>Proximity</code>, <code>Major</code> and <code>Minor</code> properties 
 * of the IBeacon.
 *
 */

public class IBeacon extends Beacon implements Parcelable {
	protected int major;
	protected int minor;
	private String proximityUuid;
	
	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	
	public void setProximityUuid(String uuid) {
		this.proximityUuid = uuid;
	}
	
	public String getProximityUuid() {
		return this.proximityUuid;
	}
	
	/**
	 * Hashes on minor alone, so beacons that share a minor but differ in UUID or major fall into
	 * the same bucket.
	 */
	public int hashCode() {
		return this.minor;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IBeacon{ proximityUuid='");
		builder.append(getProximityUuid());
		builder.append("', major=");
		builder.append(this.major);
		builder.append(", minor=");
		builder.append(this.minor);
		builder.append(", proximity=");
		builder.append(this.getProximity());
		builder.append(", accuracy=");
		builder.append(this.getAccuracy());
		builder.append(", rssi=");
		builder.append(this.rssi);
		builder.append(", txPower=");
		builder.append(this.txPower);
		builder.append(", bluetoothAddress='");
		builder.append(this.bluetoothAddress);
		builder.append("', runningAverageRssi=");
		builder.append(this.runningAverageRssi);
		builder.append("}");
		return builder.toString();		
	}	
	
	/**
	 * Reads major, minor, UUID, proximity, accuracy, rssi, tx power, address and device in the
	 * order writeToParcel writes them; reordering either side shifts every later field.
	 * runningAverageRssi is not in the parcel, so it comes back at its default.
	 */
	private IBeacon(Parcel in) {
		this.major = in.readInt();
		this.minor = in.readInt();
		this.setProximityUuid(in.readString());
		this.proximity = in.readInt();
		this.accuracy = in.readDouble();
		this.setRssi(in.readInt());
		this.setTxPower(in.readInt());
		this.bluetoothAddress = in.readString();
		this.bluetoothDevice = (BluetoothDevice) in.readValue(BluetoothDevice.class.getClassLoader());	   
	}
	
	public IBeacon() {	
	}
	
	/**
	 * Copies every field, including runningAverageRssi, which the parcel path drops; the
	 * BluetoothDevice reference is shared between the two objects.
	 */
	protected IBeacon(IBeacon otherIBeacon) {
		this.major = otherIBeacon.major;
		this.minor = otherIBeacon.minor;
		this.accuracy = otherIBeacon.accuracy;
		this.runningAverageRssi = otherIBeacon.runningAverageRssi;
		this.proximity = otherIBeacon.proximity;
		this.setRssi(otherIBeacon.rssi);
		this.setProximityUuid(otherIBeacon.getProximityUuid());
		this.setTxPower(otherIBeacon.txPower);
		this.bluetoothAddress = otherIBeacon.bluetoothAddress;
		this.bluetoothDevice = otherIBeacon.bluetoothDevice;
	}
	
	protected IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {		
		this.setProximityUuid(proximityUuid.toLowerCase());
		this.major = major;
		this.minor = minor;
		this.setRssi(rssi);
		this.setTxPower(txPower);
	}
	/**
	 * The UUID is lowercased, so a null uuid throws NullPointerException here; tx power is fixed
	 * at -59 and rssi starts at 0 until set.
	 */
	public IBeacon(String proximityUuid, int major, int minor) {		
		this.setProximityUuid(proximityUuid.toLowerCase());
		this.major = major;
		this.minor = minor;
		this.setTxPower(-59);
		this.setRssi(0);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.getMajor());
		out.writeInt(this.getMinor());
		out.writeString(this.getProximityUuid());
		out.writeInt(this.getProximity());
		out.writeDouble(this.getAccuracy());
		out.writeInt(this.getRssi());
		out.writeInt(this.getTxPower());
		out.writeString(this.getBluetoothAddress());
		out.writeValue(this.getBluetoothDevice());
	}
	
	/**
	 * Whether super.clone returns or throws, the result is always a new IBeacon built by the copy
	 * constructor.
	 */
	public Object clone() {
		try{
			super.clone();
		} catch(CloneNotSupportedException e) {
			IBeacon clone = new IBeacon(this);
			return clone;
		}catch(Throwable e) {
			IBeacon clone = new IBeacon(this);
			return clone;
		}
		IBeacon clone = new IBeacon(this);
		return clone;
	}

	public static final Parcelable.Creator<IBeacon> CREATOR =
	    new Parcelable.Creator<IBeacon>() {

			@Override
			public IBeacon createFromParcel(Parcel in) {
				return new IBeacon(in);
			}

			@Override
			public IBeacon[] newArray(int size) {
				return new IBeacon[size];
			}

	};

	
}
