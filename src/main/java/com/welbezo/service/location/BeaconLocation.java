package com.welbezo.service.location;

import com.welbezo.rest.model.location.GeoLocation;

/**
 * One sighting of a beacon, together with where the device was when it was seen.
 */
public class BeaconLocation {

    public GeoLocation location;
    public int rssi;
    public double distance;
    public int proximity;
    private int major;
    private int minor;
    private String uuid;
    private String id;

    public BeaconLocation(int major, int minor, String uuid) {
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        // The id joins major, minor and UUID with colons. For example, major 12, minor 3 and UUID
        // "abc" give "12:3:abc", apart from major 1, minor 23. LocationDb matches stored rows by
        // this id.
        id = String.valueOf(getMajor()) + ":" + String.valueOf(getMinor()) + ":" + getUuid();
    }

    /**
     * Rebuilds a sighting from a stored Realm row. The row's location is wrapped in a new
     * GeoLocation, so no Realm object is kept.
     */
    public BeaconLocation(RBeaconLocation beaconLocation) {

        this.major = beaconLocation.getMajor();
        this.minor = beaconLocation.getMinor();
        this.uuid = beaconLocation.getUuid();
        // The row's own id, so a row stored under an earlier form of the id is still deleted.
        id = beaconLocation.getId();
        this.rssi = beaconLocation.getRssi();
        this.distance = beaconLocation.getDistance();
        this.proximity = beaconLocation.getProximity();

        RGeoLocation rGeoLocation = beaconLocation.getLocation();
        GeoLocation geoLocation = new GeoLocation(rGeoLocation);

        this.location = geoLocation;
    }

    public String getId() {
        return id;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }
}
