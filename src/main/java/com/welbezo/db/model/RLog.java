package com.welbezo.db.model;

import com.welbezo.rest.model.Logs;

import io.realm.RLogRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm-stored log entry. Entries are only inserted, read all together and deleted all together, so
 * there is no primary key.
 */
public class RLog extends RealmObject implements RLogRealmProxyInterface {

    private String description;

    private String id;

    private String tagName;

    private String timestamp;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RLog() {
    }

    public RLog(Logs log) {
        this.id = log.id;
        this.timestamp = log.timestamp;
        this.tagName = log.tagName;
        this.description = log.description;
    }

    public String getId() {
        return realmGet$id();
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public String getTagName() {
        return realmGet$tagName();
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
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$tagName() {
        return tagName;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$tagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
