/*
 * Holds one app record and lets Android pass it between components through Parcelable.
 * writeToParcel writes the fields in a fixed order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Equality and hashing depend on id alone.
 */
package com.welbezo.rest.model.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class for BluemixApp
 */
public class BluemixApp implements Parcelable{

    public int id;
    public String name;
    public String route;
    public String app_key;
    public String app_secret;
    public String status;
    public String app_bundle_id;
    public boolean is_production;
    public String created_at;
    public String updated_at;

    public BluemixApp(){}

    /**
     * Reads must follow writeToParcel's order exactly; swapping two string reads would put values
     * into the wrong fields without any error.
     */
    protected BluemixApp(Parcel in) {
        id = in.readInt();
        name = in.readString();
        route = in.readString();
        app_key = in.readString();
        app_secret = in.readString();
        status = in.readString();
        app_bundle_id = in.readString();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        is_production = in.readByte() != 0;
        created_at = in.readString();
        updated_at = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(route);
        dest.writeString(app_key);
        dest.writeString(app_secret);
        dest.writeString(status);
        dest.writeString(app_bundle_id);
        // Written as 1 or 0 because the boolean is stored as a byte.
        dest.writeByte((byte) (is_production ? 1 : 0));
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it must stay public
     * static final.
     */
    public static final Parcelable.Creator<BluemixApp> CREATOR = new Parcelable.Creator<BluemixApp>() {
        @Override
        public BluemixApp createFromParcel(Parcel in) {
            return new BluemixApp(in);
        }

        @Override
        public BluemixApp[] newArray(int size) {
            return new BluemixApp[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a BluemixApp.
        if (o == null || getClass() != o.getClass()) return false;

        BluemixApp that = (BluemixApp) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // For an int, Java masks the shift distance to five bits, so id >>> 32 equals id and the
        // result is always 0; this still agrees with equals, which compares only id.
        return id ^ (id >>> 32);
    }
}
