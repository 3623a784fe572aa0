/*
 * Turns one CouponMetrics into a Realm row and reads it back through getters that go via the
 * realmGet$ accessors, so a copy managed by Realm returns stored values rather than these fields.
 * The CouponMetrics constructor fills every field, choosing the primary key first. The no-argument
 * constructor leaves all fields at their defaults for Realm to fill. After construction, values
 * change only through the realmSet$ accessors; there are no setX methods.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.analytics.CouponMetrics;

import io.realm.RCouponMetricsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-stored coupon metric (an action on a coupon) kept until it can be sent, keyed by a string id.
 */
public class RCouponMetrics extends RealmObject implements RCouponMetricsRealmProxyInterface {

    private String couponaction;

    private long couponid;

    private Date date;

    /**
     * A String key, so it can hold either an id the metric already has or the joined key the
     * constructor builds.
     */
    @PrimaryKey
    private String id;

    private int locationId;

    private int major;

    private int minor;

    private int triggerId;

    private String uuid;

    public RCouponMetrics() {
    }

    /**
     * A metric not stored yet (id "no_id") gets the key that RealmContentMetricsDao.deleteContentMetrics
     * rebuilds: coupon id, major, minor, uuid and the date in milliseconds, joined.
     */
    public RCouponMetrics(CouponMetrics couponMetrics) {
        // getId() must not be null here, since equals is called on it. In this branch getDate()
        // must not be null either, because its time is read.
        if (couponMetrics.getId().equals("no_id")) {
            // The parts are concatenated with no separator. For example, coupon id 12, major 3,
            // minor 45, uuid "u" and a date of 1000 ms give the key "12345u1000".
            this.id = String.valueOf(couponMetrics.getCouponId())
                    + String.valueOf(couponMetrics.getMajor())
                    + String.valueOf(couponMetrics.getMinor())
                    + couponMetrics.getUuid()
                    + String.valueOf(couponMetrics.getDate().getTime());
        } else {
            // Any id other than "no_id" is kept unchanged, so a metric read back from storage
            // keeps the key it was stored under.
            this.id = couponMetrics.getId();
        }
        // The remaining fields are copied one to one, whichever branch chose the key.
        this.couponid = couponMetrics.getCouponId();
        this.couponaction = couponMetrics.getCouponAction();
        this.major = couponMetrics.getMajor();
        this.minor = couponMetrics.getMinor();
        this.uuid = couponMetrics.getUuid();
        this.date = couponMetrics.getDate();
        this.locationId = couponMetrics.getLocationId();
        this.triggerId = couponMetrics.getTriggerid();
    }

    /**
     * Each getter reads through its realmGet$ method rather than the field, so it returns stored
     * data once the object is managed.
     */
    public String getId() {
        return realmGet$id();
    }

    public long getCouponid() {
        return realmGet$couponid();
    }

    public String getCouponaction() {
        return realmGet$couponaction();
    }

    public int getMajor() {
        return realmGet$major();
    }

    public int getMinor() {
        return realmGet$minor();
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public Date getDate() {
        return realmGet$date();
    }

    public int getLocationId() {
        return realmGet$locationId();
    }

    public int getTriggerId() {
        return realmGet$triggerId();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$couponaction() {
        return couponaction;
    }

    @Override
    public long realmGet$couponid() {
        return couponid;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$locationId() {
        return locationId;
    }

    @Override
    public int realmGet$major() {
        return major;
    }

    @Override
    public int realmGet$minor() {
        return minor;
    }

    @Override
    public int realmGet$triggerId() {
        return triggerId;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$couponaction(String couponaction) {
        this.couponaction = couponaction;
    }

    @Override
    public void realmSet$couponid(long couponid) {
        this.couponid = couponid;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$locationId(int locationId) {
        this.locationId = locationId;
    }

    @Override
    public void realmSet$major(int major) {
        this.major = major;
    }

    @Override
    public void realmSet$minor(int minor) {
        this.minor = minor;
    }

    @Override
    public void realmSet$triggerId(int triggerId) {
        this.triggerId = triggerId;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
