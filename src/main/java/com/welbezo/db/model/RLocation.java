package com.welbezo.db.model;

import io.realm.RLocationRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm-stored device location fix, with no id. RealmContentDao.deleteAllData clears these.
 */
public class RLocation extends RealmObject implements RLocationRealmProxyInterface {

    private float accuracy;

    private double altitude;

    private double lat;

    private double lng;

    private String provider;

    private float speed;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RLocation() {
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public float realmGet$accuracy() {
        return accuracy;
    }

    @Override
    public double realmGet$altitude() {
        return altitude;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public double realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public float realmGet$speed() {
        return speed;
    }

    @Override
    public void realmSet$accuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$altitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(double lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }

    @Override
    public void realmSet$speed(float speed) {
        this.speed = speed;
    }
}
