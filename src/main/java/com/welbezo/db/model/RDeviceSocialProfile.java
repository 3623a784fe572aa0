package com.welbezo.db.model;

import com.welbezo.model.DeviceSocialProfile;

import io.realm.RDeviceSocialProfileRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored profile of this device's user, keyed by the device id. keys and values are parallel
 * lists: the value at each position belongs to the key at the same position.
 */
public class RDeviceSocialProfile extends RealmObject implements RDeviceSocialProfileRealmProxyInterface {

    @PrimaryKey
    private String id;

    private RealmList<RString> keys = new RealmList<>();

    private RealmList<RString> values = new RealmList<>();

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RDeviceSocialProfile() {
    }

    public RDeviceSocialProfile(DeviceSocialProfile deviceSocialProfile) {
        this.id = deviceSocialProfile.getId();
        for (String key : deviceSocialProfile.getKeys()) {
            this.keys.add(new RString(key));
        }
        for (String value : deviceSocialProfile.getValues()) {
            this.values.add(new RString(value));
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public RealmList<RString> getKeys() {
        return realmGet$keys();
    }

    public RealmList<RString> getValues() {
        return realmGet$values();
    }

    public void setKeys(RealmList<RString> keys) {
        realmSet$keys(keys);
    }

    public void setValues(RealmList<RString> values) {
        realmSet$values(values);
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList<RString> realmGet$keys() {
        return keys;
    }

    @Override
    public RealmList<RString> realmGet$values() {
        return values;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$keys(RealmList<RString> keys) {
        this.keys = keys;
    }

    @Override
    public void realmSet$values(RealmList<RString> values) {
        this.values = values;
    }
}
