package com.welbezo.db.model;

import com.welbezo.rest.model.account.DeviceName;

import io.realm.RDeviceNameRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a DeviceName, keyed by its id.
 */
public class RDeviceName extends RealmObject implements RDeviceNameRealmProxyInterface {

    private String description;

    @PrimaryKey
    private int id;

    private String name;

    private String state;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RDeviceName() {
    }

    public RDeviceName(DeviceName deviceName) {
        this.id = deviceName.id;
        this.state = deviceName.state;
        this.name = deviceName.name;
        this.description = deviceName.description;
    }

    public int getId() {
        return realmGet$id();
    }

    public String getState() {
        return realmGet$state();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getDescription() {
        return realmGet$description();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$id() {
        return id;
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
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }
}
