package com.welbezo.rest.model.analytics;

import com.welbezo.db.model.RCouponMetrics;

import java.util.Date;

/**
 * One action ("sent", "opened" or "tapped") on a coupon, sent to the cloud and kept in the local
 * store while it cannot be sent.
 */
public class CouponMetrics {

    /**
     * "no_id" until the metric has been stored; a stored one carries its store key.
     */
    private String id = "no_id";

    private long couponid;

    private String couponaction;

    private int major;

    private int minor;

    private String uuid;

    private Date date = new Date();

    private int locationId;

    private int triggerid;

    /**
     * A metric for a coupon delivered through a beacon; the date is now.
     */
    public CouponMetrics(long couponId, String action, int major, int minor, String uuid, int locationId) {
        this.couponid = couponId;
        this.couponaction = action;
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        this.locationId = locationId;
    }

    /**
     * A metric with no beacon; the date is now.
     */
    public CouponMetrics(long couponId, String action) {
        this.couponid = couponId;
        this.couponaction = action;
    }

    public CouponMetrics(RCouponMetrics rCouponMetrics) {
        this.id = rCouponMetrics.getId();
        this.couponid = rCouponMetrics.getCouponid();
        this.couponaction = rCouponMetrics.getCouponaction();
        this.major = rCouponMetrics.getMajor();
        this.minor = rCouponMetrics.getMinor();
        this.uuid = rCouponMetrics.getUuid();
        this.date = rCouponMetrics.getDate();
        this.locationId = rCouponMetrics.getLocationId();
        this.triggerid = rCouponMetrics.getTriggerId();
    }

    public String getId() {
        return id;
    }

    public long getCouponId() {
        return couponid;
    }

    public String getCouponAction() {
        return couponaction;
    }

    /**
     * The number of the action in the event log: 1 sent, 2 opened, 3 tapped, 0 for any other.
     */
    public int getCouponActionId() {
        switch (couponaction) {
            case "sent":
                return 1;
            case "opened":
                return 2;
            case "tapped":
                return 3;
            default:
                return 0;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }

    public Date getDate() {
        return date;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getTriggerid() {
        return triggerid;
    }

    public void setTriggerid(int triggerid) {
        this.triggerid = triggerid;
    }
}
