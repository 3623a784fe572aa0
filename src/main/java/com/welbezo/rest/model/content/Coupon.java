/*
 * Represents a coupon that moves between JSON through Gson, stored RCoupon records, Android
 * parcels and Java serialization. The record constructor formats the expiry date to a string with
 * the instance's own SimpleDateFormat, and getExpiresAsDate later parses it back with that
 * formatter. Delivery is gated by canBeDelivered, which reads the delivered flag and
 * nextDeliveryDate. Equality and hashing both rest on couponId alone, so coupons with the same id
 * compare equal whatever their other fields hold.
 */
package com.welbezo.rest.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RCoupon;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Coupon implements Parcelable, Serializable {

    @SerializedName("id")
    public long couponId;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public String image;

    @SerializedName("description")
    public String description;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String couponURL;

    @SerializedName("type_id")
    public int type;

    @SerializedName("image_thumb")
    public String imageThumb;

    @SerializedName("state")
    public String state;

    @SerializedName("expires")
    public String expires;

    /**
     * Fields from here down carry no SerializedName, so Gson maps them under their own Java names.
     */
    public String beaconUuid;

    public int beaconMajor;

    public int beaconMinor;

    public long deliveryDate;

    public Date nextDeliveryDate = null;

    public boolean delivered = false;

    public int beaconId = -1;

    /**
     * The pattern expects a literal T between date and time and an RFC 822 offset such as +0100
     * after the seconds; being transient, the formatter is left out of Java serialization and out
     * of Gson's JSON.
     */
    private transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public Coupon() {
    }

    public Coupon(RCoupon coupon) {
        this.couponId = coupon.getId();
        this.name = coupon.getName();
        this.image = coupon.getImage();
        this.description = coupon.getDescription();
        this.message = coupon.getMessage();
        this.couponURL = coupon.getCouponURL();
        this.type = coupon.getType();
        this.imageThumb = coupon.getImageThumb();
        this.image = coupon.getImage();
        // The field initializer has already built dateFormat before this body runs, so the expiry
        // Date can be formatted here.
        this.expires = dateFormat.format(coupon.getExpires());
        this.beaconId = coupon.getBeaconId();
        this.beaconUuid = coupon.getBeaconUuid();
        this.beaconMajor = coupon.getBeaconMajor();
        this.beaconMinor = coupon.getBeaconMinor();
        this.deliveryDate = coupon.getDeliveryDate();
        this.nextDeliveryDate = coupon.getNextDeliveryDate();
        this.delivered = coupon.isDelivered();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; state, nextDeliveryDate and
     * delivered are not in the parcel, so an unparceled coupon has null, null and false for them.
     */
    protected Coupon(Parcel in) {
        couponId = in.readLong();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        message = in.readString();
        couponURL = in.readString();
        type = in.readInt();
        imageThumb = in.readString();
        image = in.readString();
        expires = in.readString();
        beaconId = in.readInt();
        beaconUuid = in.readString();
        beaconMajor = in.readInt();
        beaconMinor = in.readInt();
        deliveryDate = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Coupon coupon = (Coupon)o;

        if (couponId != coupon.couponId) {
            return false;
        }
        return result;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public String toString() {
        String result = "";

        result += "Id: " + couponId + " | name: " + name + " | image: " + image +
                " | description: " + description + " | " +  " | message: " + message +
                " | couponURL: " + couponURL + " | type: " + type + " | imageThumb: " + imageThumb +
                " | image: " + image + " | expires: " + expires + " | beaconId = " + beaconId +
                " | delivered = " + delivered ;

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; a new field must go
        // at the same position in both.
        dest.writeLong(couponId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(message);
        dest.writeString(couponURL);
        dest.writeInt(type);
        dest.writeString(imageThumb);
        dest.writeString(image);
        dest.writeString(expires);
        dest.writeInt(beaconId);
        dest.writeString(beaconUuid);
        dest.writeInt(beaconMajor);
        dest.writeInt(beaconMinor);
        dest.writeLong(deliveryDate);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half, so coupons
        // equal under equals hash alike; for couponId 5 the high half is 0 and the hash is 5.
        return (int) (couponId ^ (couponId >>> 32));
    }

    /**
     * True only when the coupon is not yet delivered and either no next delivery date is set or
     * now is after it; with delivered false, a nextDeliveryDate an hour ago gives true and one an
     * hour ahead gives false.
     */
    public boolean canBeDelivered() {
        boolean canBeDelivered = false;
        Calendar now = Calendar.getInstance();
        if (!this.delivered) {
            if (nextDeliveryDate == null || now.getTime().after(nextDeliveryDate)) {
                canBeDelivered = true;
            }
        }

        return canBeDelivered;
    }

    /**
     * A null or unparsable expires yields new Date(Long.MIN_VALUE), earlier than any real date, so
     * callers comparing it with now see it as already past.
     */
    public Date getExpiresAsDate() {
        Date date;
        try {
            if (this.expires != null) {
                date = dateFormat.parse(this.expires);
            } else {
                date = new Date(Long.MIN_VALUE);
            }
        } catch (ParseException ex) {
            date = new Date(Long.MIN_VALUE);
        }

        return date;
    }
}
