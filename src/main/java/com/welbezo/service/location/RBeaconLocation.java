/*
 * Stores one beacon reading as a Realm object: a constructor copies the identifiers, signal values
 * and position out of a BeaconLocation, and the position is wrapped in an RGeoLocation held as a
 * linked object. Each public getter and setter delegates to the matching realmGet$ or realmSet$
 * method of RBeaconLocationRealmProxyInterface, and only those methods touch the fields, so every
 * read and write goes through the interface.
 */
package com.welbezo.service.location;

import io.realm.RBeaconLocationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RBeaconLocation extends RealmObject implements RBeaconLocationRealmProxyInterface {

	/**
	 * Copies id, major, minor and uuid through the source's getters, but reads rssi, distance and
	 * proximity straight from its fields; all values are copied as they are, with no range checks.
	 */
	public RBeaconLocation(BeaconLocation beaconLocation) {
		this.setId(beaconLocation.getId());
		this.setMajor(beaconLocation.getMajor());
		this.setMinor(beaconLocation.getMinor());
		this.setUuid(beaconLocation.getUuid());
		this.setRssi(beaconLocation.rssi);
		this.setDistance(beaconLocation.distance);
		this.setProximity(beaconLocation.proximity);

		// A null beaconLocation.location still yields an RGeoLocation filled with zeros, so the
		// location link is never left null by this constructor.
		RGeoLocation geoLocation = new RGeoLocation(beaconLocation.location);

		this.setLocation(geoLocation);

	}

	/**
	 * The id comes from the BeaconLocation and must be unique among stored RBeaconLocation
	 * objects, since Realm enforces uniqueness for a primary key.
	 */
	@PrimaryKey
	private String id;

	private int major;

	private int minor;

	private String uuid;

	private int rssi;

	private double distance;

	private RGeoLocation location;

	private int proximity;

	/**
	 * Realm needs a public no-argument constructor to create instances itself; fields then keep
	 * Java defaults until set.
	 */
	public RBeaconLocation() {
	}

	public int getMajor() {
		return realmGet$major();
	}

	public void setMajor(int major) {
		realmSet$major(major);
	}

	public int getMinor() {
		return realmGet$minor();
	}

	public void setMinor(int minor) {
		realmSet$minor(minor);
	}

	public String getUuid() {
		return realmGet$uuid();
	}

	public void setUuid(String uuid) {
		realmSet$uuid(uuid);
	}

	public int getRssi() {
		return realmGet$rssi();
	}

	public void setRssi(int rssi) {
		realmSet$rssi(rssi);
	}

	public double getDistance() {
		return realmGet$distance();
	}

	public void setDistance(double distance) {
		realmSet$distance(distance);
	}

	public int getProximity() {
		return realmGet$proximity();
	}

	public void setProximity(int proximity) {
		realmSet$proximity(proximity);
	}

	public RGeoLocation getLocation() {
		return realmGet$location();
	}

	public void setLocation(RGeoLocation location) {
		realmSet$location(location);
	}

	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	/**
	 * These accessors read and write the plain fields; the public getters and setters above rely
	 * on them.
	 */
	@Override
	public double realmGet$distance() {
		return distance;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public RGeoLocation realmGet$location() {
		return location;
	}

	@Override
	public int realmGet$major() {
		return major;
	}

	@Override
	public int realmGet$minor() {
		return minor;
	}

	@Override
	public int realmGet$proximity() {
		return proximity;
	}

	@Override
	public int realmGet$rssi() {
		return rssi;
	}

	@Override
	public String realmGet$uuid() {
		return uuid;
	}

	@Override
	public void realmSet$distance(double distance) {
		this.distance = distance;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$location(RGeoLocation location) {
		this.location = location;
	}

	@Override
	public void realmSet$major(int major) {
		this.major = major;
	}

	@Override
	public void realmSet$minor(int minor) {
		this.minor = minor;
	}

	@Override
	public void realmSet$proximity(int proximity) {
		this.proximity = proximity;
	}

	@Override
	public void realmSet$rssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public void realmSet$uuid(String uuid) {
		this.uuid = uuid;
	}

}
