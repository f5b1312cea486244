/*
 * Carries a value string tagged with a type string, and can be passed through an Android Parcel.
 * The value is exposed only through getters that check the type. Equality and hashing cover both
 * fields and accept nulls. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.minovex.data.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

public class DeeplinkData implements Parcelable {
    private final String value;
    public final String type;

    public DeeplinkData(String value, String type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, value first and then type. Swapping
     * the order would exchange the fields.
     */
    protected DeeplinkData(Parcel in) {
        value = in.readString();
        type = in.readString();
    }

    @Override
    public int hashCode() {
        // The hash is the sum of both fields' hashes, with null counting as 0. Equal objects
        // therefore get equal hashes.
        int result = value == null ? 0 : value.hashCode();
        result += type != null ? type.hashCode() : 0;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof DeeplinkData) {
            final DeeplinkData dd = (DeeplinkData) obj;
            return equalsNullable(dd.value, value) && equalsNullable(dd.type, type);
        }
        return false;
    }

    private static boolean equalsNullable(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    public static final Creator<DeeplinkData> CREATOR = new Creator<DeeplinkData>() {
        @Override
        public DeeplinkData createFromParcel(Parcel in) {
            return new DeeplinkData(in);
        }

        @Override
        public DeeplinkData[] newArray(int size) {
            return new DeeplinkData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(type);
    }

    /**
     * Returns the value only when the type is exactly "bonus" and an empty string for any other
     * type. The value itself may still be null.
     */
    public String getBonus() {
        if ("bonus".equals(type)) {
            return value;
        }
        return "";
    }

    public String getColoring() {
        if ("coloring".equals(type)) {
            return value;
        }
        return "";
    }
}
