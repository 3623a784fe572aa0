/*
 * Declares Realm accessor pairs for the sixteen fields of the coupon model, for Realm's proxy to
 * implement.
 */
package io.realm;

import java.util.Date;

public interface RCouponRealmProxyInterface {
    /**
     * The beacon is held as plain values, its int id plus uuid, major and minor, rather than as a
     * link to an RBeacon object.
     */
    public int realmGet$beaconId();
    public int realmGet$beaconMajor();
    public int realmGet$beaconMinor();
    public String realmGet$beaconUuid();
    public String realmGet$couponURL();
    public boolean realmGet$delivered();
    /**
     * deliveryDate is a long, while expires and nextDeliveryDate are Date objects.
     */
    public long realmGet$deliveryDate();
    public String realmGet$description();
    public Date realmGet$expires();
    /**
     * id is a long, the same type RTrigger and RCouponMetrics use for coupon ids.
     */
    public long realmGet$id();
    public String realmGet$image();
    public String realmGet$imageThumb();
    public String realmGet$message();
    public String realmGet$name();
    public Date realmGet$nextDeliveryDate();
    public int realmGet$type();
    public void realmSet$beaconId(int value);
    public void realmSet$beaconMajor(int value);
    public void realmSet$beaconMinor(int value);
    public void realmSet$beaconUuid(String value);
    public void realmSet$couponURL(String value);
    public void realmSet$delivered(boolean value);
    public void realmSet$deliveryDate(long value);
    public void realmSet$description(String value);
    public void realmSet$expires(Date value);
    public void realmSet$id(long value);
    public void realmSet$image(String value);
    public void realmSet$imageThumb(String value);
    public void realmSet$message(String value);
    public void realmSet$name(String value);
    public void realmSet$nextDeliveryDate(Date value);
    public void realmSet$type(int value);
}
