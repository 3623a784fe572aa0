/*
 * Represents a tag that can be built by Gson, copied from an RTag, passed in Android parcels,
 * serialized or cloned. Two tags are equal when their ids match; the other fields take no part in
 * equality.
 */
package com.welbezo.rest.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RTag;

import java.io.Serializable;

public class Tag implements Parcelable, Serializable, Cloneable {

    /**
     * Fixes the serialization version so the JVM does not compute one from the class shape;
     * changing it makes tags serialized earlier fail to load.
     */
    private static final long serialVersionUID = 48L;

    public int id;

    public String name;

    public String state;

    @SerializedName("type_id")
    public int typeId;

    @SerializedName("subtype_id")
    public int subtypeId;

    public boolean isFilter;

    public Tag() {

    }

    /**
     * A null record leaves every field at its default (0, null, false) instead of throwing.
     */
    public Tag(RTag rTag) {
        if (rTag != null) {
            this.id = rTag.getId();
            this.name = rTag.getName();
            this.state = rTag.getState();
            this.typeId = rTag.getTypeId();
            this.subtypeId = rTag.getSubtypeId();
            this.isFilter = rTag.isFilter();
        }
    }

    /**
     * Reads in the same order writeToParcel writes; isFilter travels as one byte, 1 for true and 0
     * for false, and any nonzero byte reads back as true.
     */
    protected Tag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        state = in.readString();
        typeId = in.readInt();
        subtypeId = in.readInt();
        isFilter = in.readByte() != 0;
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
        Tag tag = (Tag) o;

        if (id != tag.id) {
            return false;
        }
        return result;
    }

    public String toString() {
        String result = "";

        result += "Tag={id: " + id + " | name: " + name +
                " | state: " + state + " | isFilter: " + isFilter;

        return result;
    }

    @Override
    public int hashCode() {
        return id ^ (id >>> 32);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeInt(typeId);
        dest.writeInt(subtypeId);
        dest.writeByte((byte) (isFilter ? 1 : 0));
    }

    @Override
    public Tag clone() throws CloneNotSupportedException {
        return (Tag) super.clone();
    }
}
