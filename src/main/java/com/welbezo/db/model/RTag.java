/*
 * Mirrors a REST Tag as a Realm row: the copying constructor takes all six fields from the Tag,
 * and every getter, plus setIsFilter, goes through the realmGet$/realmSet$ accessors. The
 * no-argument constructor is there for Realm, which creates the object itself when it reads rows
 * back.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.content.Tag;

import io.realm.RTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a Tag, keyed by its id. isFilter marks the tags chosen as coupon filters.
 */
public class RTag extends RealmObject implements RTagRealmProxyInterface {

    /**
     * Realm keeps at most one row per id, so a second copy of the same Tag must be written as an
     * update of that row rather than added as a new one.
     */
    @PrimaryKey
    private int id;

    private boolean isFilter;

    private String name;

    private String state;

    private int subtypeId;

    private int typeId;

    public RTag() {
    }

    /**
     * Copies every field, isFilter included, so a filter flag already set on the Tag carries over
     * into storage.
     */
    public RTag(Tag tag) {
        this.id = tag.id;
        this.name = tag.name;
        this.state = tag.state;
        this.typeId = tag.typeId;
        this.subtypeId = tag.subtypeId;
        this.isFilter = tag.isFilter;
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getState() {
        return realmGet$state();
    }

    public int getTypeId() {
        return realmGet$typeId();
    }

    public int getSubtypeId() {
        return realmGet$subtypeId();
    }

    public boolean isFilter() {
        return realmGet$isFilter();
    }

    /**
     * Goes through realmSet$ so that on a stored object the proxy writes the flag to the database;
     * Realm allows that only inside a write transaction.
     */
    public void setIsFilter(boolean isFilter) {
        realmSet$isFilter(isFilter);
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFilter() {
        return isFilter;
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
    public int realmGet$subtypeId() {
        return subtypeId;
    }

    @Override
    public int realmGet$typeId() {
        return typeId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isFilter(boolean isFilter) {
        this.isFilter = isFilter;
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
    public void realmSet$subtypeId(int subtypeId) {
        this.subtypeId = subtypeId;
    }

    @Override
    public void realmSet$typeId(int typeId) {
        this.typeId = typeId;
    }
}
