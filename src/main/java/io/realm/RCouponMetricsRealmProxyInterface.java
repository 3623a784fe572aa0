/*
 * Declares Realm accessor pairs for the nine fields of the coupon metrics model, for Realm's proxy
 * to implement.
 */
package io.realm;

import java.util.Date;

public interface RCouponMetricsRealmProxyInterface {
    public String realmGet$couponaction();
    /**
     * couponid is a long, matching the long id of RCoupon, while the record's own id is a String.
     */
    public long realmGet$couponid();
    public Date realmGet$date();
    public String realmGet$id();
    public int realmGet$locationId();
    public int realmGet$major();
    public int realmGet$minor();
    public int realmGet$triggerId();
    public String realmGet$uuid();
    public void realmSet$couponaction(String value);
    public void realmSet$couponid(long value);
    public void realmSet$date(Date value);
    public void realmSet$id(String value);
    public void realmSet$locationId(int value);
    public void realmSet$major(int value);
    public void realmSet$minor(int value);
    public void realmSet$triggerId(int value);
    public void realmSet$uuid(String value);
}
