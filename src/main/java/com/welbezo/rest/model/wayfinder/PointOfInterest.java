/*
 * Describes one beacon by name, UUID, major and minor, filled from JSON through Gson keys and
 * moved between Android components as a Parcel or by Java serialization. The Parcel constructor
 * and writeToParcel must handle the fields in the same order, and equals and hashCode both use all
 * four fields.
 */
package com.welbezo.rest.model.wayfinder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class describes the Beacons POI
 */
public class PointOfInterest implements Serializable, Parcelable {

    @SerializedName("major")
    public int beacon_major;
    @SerializedName("minor")
    public int beacon_minor;
    /**
     * No annotation, so Gson binds this field to the JSON key beacon_name itself.
     */
    public String beacon_name;
    @SerializedName("uuid")
    public String beacon_uuid;
    private static final long serialVersionUID = 1L;

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>() {
        @Override
        public PointOfInterest createFromParcel(Parcel source) {
            return new PointOfInterest(source);
        }

        @Override
        public PointOfInterest[] newArray(int size) {
            return new PointOfInterest[size];
        }
    };

    public PointOfInterest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads name, uuid, major and minor in exactly the order writeToParcel writes them; reordering
     * either side would put values into the wrong fields.
     */
    public PointOfInterest(Parcel in) {
        this.beacon_name = in.readString();
        this.beacon_uuid = in.readString();
        this.beacon_major = in.readInt();
        this.beacon_minor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beacon_name);
        dest.writeString(this.beacon_uuid);
        dest.writeInt(this.beacon_major);
        dest.writeInt(this.beacon_minor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointOfInterest that = (PointOfInterest) o;

        if (beacon_major != that.beacon_major) return false;
        if (beacon_minor != that.beacon_minor) return false;
        // The string compares are null-safe: two null values count as equal, while a null and a
        // non-null value differ.
        if (beacon_name != null ? !beacon_name.equals(that.beacon_name) : that.beacon_name != null)
            return false;
        if (beacon_uuid != null ? !beacon_uuid.equals(that.beacon_uuid) : that.beacon_uuid != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: major 1, minor 2, both strings null gives 33, then 31*33 = 1023, then 31*1023 =
        // 31713; larger values overflow and wrap.
        int result = beacon_major;
        result = 31 * result + beacon_minor;
        result = 31 * result + (beacon_name != null ? beacon_name.hashCode() : 0);
        result = 31 * result + (beacon_uuid != null ? beacon_uuid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PointOfInterest{" +
                "beacon_name='" + beacon_name + '\'' +
                ", beacon_uuid='" + beacon_uuid + '\'' +
                ", beacon_major=" + beacon_major +
                ", beacon_minor=" + beacon_minor +
                '}';
    }
}
