/*
 * Holds a category that Gson fills from JSON under the @SerializedName keys and that travels
 * between Android components as a Parcelable. The parcel constructor reads the fields in the order
 * writeToParcel writes them: id, name, pos, isDaily as one byte, then key. Several accessors are
 * second names for the same field, and getEffectiveKey picks which identifier to use.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CategoryEntity implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("pos")
    private int pos;

    @SerializedName("isDaily")
    private boolean isDaily;

    // 有可能为空, 此时使用id为key
    @SerializedName("key")
    private String key;

    public CategoryEntity() {

    }

    /**
     * The read order must stay in step with writeToParcel; a field added on one side alone shifts
     * every later value.
     */
    protected CategoryEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.pos = in.readInt();
        // Any byte other than 0x01 reads as false.
        this.isDaily = in.readByte() == 0x01;
        this.key = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public void setDaily(boolean daily) {
        isDaily = daily;
    }

    public boolean isDaily() {
        return isDaily;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * getIsDaily/setIsDaily and isDaily/setDaily read and write the same flag.
     */
    public boolean getIsDaily() {
        return isDaily;
    }

    public void setIsDaily(boolean daily) {
        isDaily = daily;
    }

    /**
     * alias reads and writes key, so setAlias also changes what getKey and getEffectiveKey return.
     */
    public String getAlias() {
        return key;
    }

    public void setAlias(String alias) {
        this.key = alias;
    }

    /**
     * Falls back to id when key is null or empty: key "" with id "12" returns "12", while key
     * "daily" returns "daily".
     */
    public String getEffectiveKey() {
        if (!TextUtils.isEmpty(key)) {
            return key;
        } else {
            return id;
        }
    }

    @Override
    public String toString() {
        // key does not appear in this text.
        return "Category[" + id + '|' + name + '|' + pos + '|' + isDaily + ']';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.pos);
        dest.writeByte((byte) (this.isDaily ? 0x01 : 0x00));
        dest.writeString(this.key);
    }

    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel source) {
            return new CategoryEntity(source);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };
}
