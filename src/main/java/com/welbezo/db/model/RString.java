package com.welbezo.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One String held as a Realm object, so that lists of strings can be stored as RealmLists. The
 * value is its key, so equal strings are stored once.
 */
public class RString extends RealmObject {

    @PrimaryKey
    private String value;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RString() {
    }

    public RString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
