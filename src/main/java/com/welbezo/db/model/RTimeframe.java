/*
 * Stores a REST Timeframe as a Realm row: the constructor copies all seven fields unchanged, and
 * each getter reads back through a realmGet$ accessor that Realm's proxy overrides for stored
 * rows. Apart from those realmSet$ accessors there are no setters, so the usual way to change a
 * stored timeframe is to copy a new Timeframe with the same id.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.content.Timeframe;

import io.realm.RTimeframeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a Timeframe, keyed by its id. Times and days stay as the server's strings.
 */
public class RTimeframe extends RealmObject implements RTimeframeRealmProxyInterface {

    private String days;

    private String description;

    private String endTime;

    /**
     * Realm keeps at most one row per id, so writing a Timeframe whose id is already stored has to
     * update that row.
     */
    @PrimaryKey
    private int id;

    private String name;

    private String startTime;

    private String state;

    public RTimeframe() {
    }

    /**
     * Nothing is checked or defaulted here: a null string in the Timeframe is stored as null.
     */
    public RTimeframe(Timeframe timeframe) {
        this.id = timeframe.id;
        this.state = timeframe.state;
        this.name = timeframe.name;
        this.description = timeframe.description;
        // startTime, endTime and days are kept unparsed, so readers must parse them in whatever
        // format the server used.
        this.startTime = timeframe.startTime;
        this.endTime = timeframe.endTime;
        this.days = timeframe.days;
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
     * The raw server text, never parsed or checked here.
     */
    public String getStartTime() {
        return realmGet$startTime();
    }

    public String getEndTime() {
        return realmGet$endTime();
    }

    public String getDays() {
        return realmGet$days();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$days() {
        return days;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$endTime() {
        return endTime;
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
    public String realmGet$startTime() {
        return startTime;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$days(String days) {
        this.days = days;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$endTime(String endTime) {
        this.endTime = endTime;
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
    public void realmSet$startTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }
}
