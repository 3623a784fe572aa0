/*
 * Holds one coupon for storage in Realm: the constructor copies a REST Coupon's public fields into
 * plain fields, and every public getter and setter then goes through the matching realmGet$ or
 * realmSet$ method rather than the field. Outside the constructor, only the realmGet$/realmSet$
 * bodies touch fields directly, so that Realm's version of those methods sees every read and
 * write. Only the delivery schedule, delivered flag, expiry and beacon values have setX methods;
 * id, name, texts, images, URL and type change only through the constructor or a direct realmSet$
 * call.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.content.Coupon;

import io.realm.RCouponRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-stored copy of a Coupon, keyed by the coupon id, with its delivery state.
 */
public class RCoupon extends RealmObject implements RCouponRealmProxyInterface {

    /**
     * The beacon values are copied from the coupon and each has its own setter, so they can be
     * updated on a stored coupon without rebuilding it from a new Coupon.
     */
    private int beaconId;

    private int beaconMajor;

    private int beaconMinor;

    private String beaconUuid;

    private String couponURL;

    private boolean delivered;

    /**
     * Kept as a long exactly as the Coupon gives it, while expires and nextDeliveryDate are held
     * as Date objects.
     */
    private long deliveryDate;

    private String description;

    private Date expires;

    /**
     * The coupon id is the primary key, so Realm keeps at most one RCoupon per id: a second write
     * with the same id either fails or updates the existing row, depending on whether the caller
     * inserts or upserts.
     */
    @PrimaryKey
    private long id;

    private String image;

    private String imageThumb;

    private String message;

    private String name;

    private Date nextDeliveryDate;

    /**
     * Copied unchanged from the Coupon's int type.
     */
    private int type;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RCoupon() {
    }

    /**
     * Copies the coupon; its expiry string is stored as the Date that Coupon.getExpiresAsDate gives.
     */
    public RCoupon(Coupon coupon) {
        // Each value comes straight from the Coupon's public fields, so a null coupon throws
        // NullPointerException before any field is set.
        this.id = coupon.couponId;
        this.name = coupon.name;
        this.image = coupon.image;
        this.description = coupon.description;
        this.message = coupon.message;
        this.couponURL = coupon.couponURL;
        this.type = coupon.type;
        this.imageThumb = coupon.imageThumb;
        this.expires = coupon.getExpiresAsDate();
        this.beaconId = coupon.beaconId;
        this.beaconUuid = coupon.beaconUuid;
        this.beaconMajor = coupon.beaconMajor;
        this.beaconMinor = coupon.beaconMinor;
        // The delivery state is copied along with the content, so a Coupon already marked
        // delivered stays delivered once stored.
        this.deliveryDate = coupon.deliveryDate;
        this.nextDeliveryDate = coupon.nextDeliveryDate;
        this.delivered = coupon.delivered;
    }

    /**
     * Reads through realmGet$id rather than the field, so the result is the stored value whether
     * or not Realm manages this object.
     */
    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getImage() {
        return realmGet$image();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getMessage() {
        return realmGet$message();
    }

    public String getCouponURL() {
        return realmGet$couponURL();
    }

    public int getType() {
        return realmGet$type();
    }

    public String getImageThumb() {
        return realmGet$imageThumb();
    }

    public Date getExpires() {
        return realmGet$expires();
    }

    public int getBeaconId() {
        return realmGet$beaconId();
    }

    public String getBeaconUuid() {
        return realmGet$beaconUuid();
    }

    public int getBeaconMajor() {
        return realmGet$beaconMajor();
    }

    public int getBeaconMinor() {
        return realmGet$beaconMinor();
    }

    public long getDeliveryDate() {
        return realmGet$deliveryDate();
    }

    public Date getNextDeliveryDate() {
        return realmGet$nextDeliveryDate();
    }

    public boolean isDelivered() {
        return realmGet$delivered();
    }

    /**
     * On an object that Realm manages, this and every other setter must run inside a Realm write
     * transaction, or Realm rejects the change.
     */
    public void setNextDeliveryDate(Date nextDeliveryDate) {
        realmSet$nextDeliveryDate(nextDeliveryDate);
    }

    /**
     * Flips only the delivered flag; deliveryDate and nextDeliveryDate have their own setters and
     * are not changed here.
     */
    public void setDelivered(boolean delivered) {
        realmSet$delivered(delivered);
    }

    public void setBeaconUuid(String beaconUuid) {
        realmSet$beaconUuid(beaconUuid);
    }

    public void setBeaconMajor(int beaconMajor) {
        realmSet$beaconMajor(beaconMajor);
    }

    public void setBeaconMinor(int beaconMinor) {
        realmSet$beaconMinor(beaconMinor);
    }

    public void setDeliveryDate(long deliveryDate) {
        realmSet$deliveryDate(deliveryDate);
    }

    public void setBeaconId(int beaconId) {
        realmSet$beaconId(beaconId);
    }

    /**
     * Replaces the Date taken from the coupon's expiry string when the object was built.
     */
    public void setExpires(Date expires) {
        realmSet$expires(expires);
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public int realmGet$beaconId() {
        return beaconId;
    }

    @Override
    public int realmGet$beaconMajor() {
        return beaconMajor;
    }

    @Override
    public int realmGet$beaconMinor() {
        return beaconMinor;
    }

    @Override
    public String realmGet$beaconUuid() {
        return beaconUuid;
    }

    @Override
    public String realmGet$couponURL() {
        return couponURL;
    }

    @Override
    public boolean realmGet$delivered() {
        return delivered;
    }

    @Override
    public long realmGet$deliveryDate() {
        return deliveryDate;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public Date realmGet$expires() {
        return expires;
    }

    /**
     * The getters in this class reach the fields only through this method and the other realmGet$
     * methods.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$imageThumb() {
        return imageThumb;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public Date realmGet$nextDeliveryDate() {
        return nextDeliveryDate;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$beaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    @Override
    public void realmSet$beaconMajor(int beaconMajor) {
        this.beaconMajor = beaconMajor;
    }

    @Override
    public void realmSet$beaconMinor(int beaconMinor) {
        this.beaconMinor = beaconMinor;
    }

    @Override
    public void realmSet$beaconUuid(String beaconUuid) {
        this.beaconUuid = beaconUuid;
    }

    @Override
    public void realmSet$couponURL(String couponURL) {
        this.couponURL = couponURL;
    }

    @Override
    public void realmSet$delivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public void realmSet$deliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$expires(Date expires) {
        this.expires = expires;
    }

    /**
     * Exists because the proxy interface requires it; none of the setX methods above changes the
     * id.
     */
    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$imageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * Stores the Date reference it is given without copying it.
     */
    @Override
    public void realmSet$nextDeliveryDate(Date nextDeliveryDate) {
        this.nextDeliveryDate = nextDeliveryDate;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
