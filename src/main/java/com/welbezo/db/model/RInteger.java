package com.welbezo.db.model;

import io.realm.RealmObject;

/**
 * One int held as a Realm object, so that lists of ids can be stored as RealmLists.
 */
public class RInteger extends RealmObject {

    private int value;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RInteger() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
