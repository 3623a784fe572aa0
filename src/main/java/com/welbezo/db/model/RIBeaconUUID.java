/*
 * Maps one IBeaconUUID from the account data into a Realm row and exposes its values through
 * getters. The constructor copies the five fields one to one. Reads go through the realmGet$
 * accessors, so a managed copy returns what Realm has stored. There are no setX methods; after
 * construction, values change only through the realmSet$ accessors.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.account.IBeaconUUID;

import io.realm.RIBeaconUUIDRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of an account's IBeaconUUID, keyed by its id.
 */
public class RIBeaconUUID extends RealmObject implements RIBeaconUUIDRealmProxyInterface {

    private String description;

    /**
     * The primary key, so Realm holds at most one row for each UUID id.
     */
    @PrimaryKey
    private int id;

    /**
     * The UUID text is stored as received; unlike normalizeProximityUuid, nothing here changes its
     * case or dashes.
     */
    private String identifier;

    private String name;

    private String state;

    public RIBeaconUUID() {
    }

    /**
     * Copies the public fields with no checks, so any null field stays null in the row.
     */
    public RIBeaconUUID(IBeaconUUID iBeaconUUID) {
        this.id = iBeaconUUID.id;
        this.identifier = iBeaconUUID.identifier;
        this.name = iBeaconUUID.name;
        this.description = iBeaconUUID.description;
        this.state = iBeaconUUID.state;
    }

    public int getId() {
        return realmGet$id();
    }

    public String getIdentifier() {
        return realmGet$identifier();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getState() {
        return realmGet$state();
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
    public String realmGet$identifier() {
        return identifier;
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
    public void realmSet$identifier(String identifier) {
        this.identifier = identifier;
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
