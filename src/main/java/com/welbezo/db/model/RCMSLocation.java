/*
 * Holds one account location record from the REST model in the local Realm database, keyed by its
 * integer id. The Location constructor copies the name, timezone, address parts, floor and
 * coordinates field by field into an unmanaged instance, which can then be copied into Realm. For
 * a stored object, Realm's proxy overrides the realmGet$/realmSet$ pairs so that they read and
 * write the database. The class has no public getters or setters, so other code reaches the
 * columns only through those methods or through Realm queries on the field names.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.Location;

import io.realm.RCMSLocationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of an account Location (address and coordinates), keyed by its id.
 */
public class RCMSLocation extends RealmObject implements RCMSLocationRealmProxyInterface {

    /**
     * Each field is a Realm column named after the field, street_number included, so a rename
     * changes the stored schema and the names that queries use.
     */
    private String city;

    private String country;

    private String floor;

    /**
     * Realm keeps at most one RCMSLocation per id, and cannot change the id of a location that is
     * already stored.
     */
    @PrimaryKey
    private int id;

    private float lat;

    private float lng;

    private String name;

    private String state;

    private String street;

    private String street_number;

    private String timezone;

    private String zip;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RCMSLocation() {
    }

    /**
     * Assigns the fields directly, which works because a new object is unmanaged; a null location
     * throws NullPointerException at the first field read.
     */
    public RCMSLocation(Location location) {
        this.id = location.id;
        this.name = location.name;
        this.timezone = location.timezone;
        this.country = location.country;
        this.state = location.state;
        this.city = location.city;
        this.street = location.street;
        this.street_number = location.street_number;
        this.zip = location.zip;
        this.floor = location.floor;
        this.lat = location.lat;
        this.lng = location.lng;
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public String realmGet$floor() {
        return floor;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public float realmGet$lat() {
        return lat;
    }

    @Override
    public float realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$street() {
        return street;
    }

    @Override
    public String realmGet$street_number() {
        return street_number;
    }

    @Override
    public String realmGet$timezone() {
        return timezone;
    }

    @Override
    public String realmGet$zip() {
        return zip;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$floor(String floor) {
        this.floor = floor;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$lat(float lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(float lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    @Override
    public void realmSet$street(String street) {
        this.street = street;
    }

    @Override
    public void realmSet$street_number(String street_number) {
        this.street_number = street_number;
    }

    @Override
    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void realmSet$zip(String zip) {
        this.zip = zip;
    }
}
