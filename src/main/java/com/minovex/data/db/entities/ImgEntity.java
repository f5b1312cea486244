/*
 * Describes one image item: Gson fills it from JSON under the @SerializedName keys, it travels
 * between Android components as a Parcelable, and the copy constructor duplicates it field by
 * field. URLs are built on demand: urlPattern, urlPatternResolved and thumbnailPattern hold text
 * with {size} placeholders that the build methods fill with pixel sizes. setRawUrlPattern derives
 * urlPatternResolved through ImageUrlResizer, which keeps the raw and resolved patterns paired.
 * Several accessors near the end are second names for existing fields.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minovex.codec.parse.ImageUrlResizer;

public class ImgEntity implements Parcelable {

    /**
     * Stays 0 when the JSON has no business_type; also read and written through
     * getAccess/setAccess.
     */
    @SerializedName("business_type")
    private int businessType = 0;

    /**
     * Read from the JSON key "size" and left as "normal" when that key is absent.
     */
    @SerializedName("size")
    private String sizeType = "normal";

    public ImgEntity() {
    }

    /**
     * Reads 19 values in exactly the order writeToParcel writes them; the two must change together
     * or every later field is read from the wrong slot.
     */
    protected ImgEntity(Parcel in) {
        this.id = in.readString();
        this.png = in.readString();
        this.pdf = in.readString();
        this.region = in.readString();
        this.sort = in.readLong();
        this.plans = in.createStringArray();
        this.center = in.readString();
        this.day = in.readInt();
        this.coloredImgUrls = in.createStringArray();
        this.type = in.readString();
        this.businessType = in.readInt();
        this.urlPattern = in.readString();
        // Category elements are rebuilt with BelongingCategory.CREATOR, matching writeTypedArray
        // in writeToParcel.
        this.belongingCategories = in.createTypedArray(BelongingCategory.CREATOR);
        this.rawUrlPattern = in.readString();
        // urlPatternResolved is restored as stored, not recomputed from rawUrlPattern.
        this.urlPatternResolved = in.readString();
        this.count = in.readInt();
        this.thumbnailUrl = in.readString();
        this.thumbnailPattern = in.readString();
        this.sizeType = in.readString();
    }

    /**
     * Shallow copy: plans, coloredImgUrls and belongingCategories are the same array objects as in
     * the source, so changing an element through one object shows in the other. urlPatternResolved
     * is copied as is rather than rederived.
     */
    public ImgEntity(ImgEntity entity) {
        this.id = entity.id;
        this.png = entity.png;
        this.pdf = entity.pdf;
        this.region = entity.region;
        this.sort = entity.sort;
        this.plans = entity.plans;
        this.center = entity.center;
        this.day = entity.day;
        this.coloredImgUrls = entity.coloredImgUrls;
        this.type = entity.type;
        this.businessType = entity.businessType;
        this.urlPattern = entity.urlPattern;
        this.belongingCategories = entity.belongingCategories;
        this.rawUrlPattern = entity.rawUrlPattern;
        this.urlPatternResolved = entity.urlPatternResolved;
        this.count = entity.count;
        this.thumbnailUrl = entity.thumbnailUrl;
        this.thumbnailPattern = entity.thumbnailPattern;
        this.sizeType = entity.sizeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.png);
        dest.writeString(this.pdf);
        dest.writeString(this.region);
        dest.writeLong(this.sort);
        dest.writeStringArray(this.plans);
        dest.writeString(this.center);
        dest.writeInt(this.day);
        dest.writeStringArray(this.coloredImgUrls);
        dest.writeString(this.type);
        dest.writeInt(this.businessType);
        dest.writeString(this.urlPattern);
        // flags are passed on to each BelongingCategory's writeToParcel.
        dest.writeTypedArray(this.belongingCategories, flags);
        dest.writeString(this.rawUrlPattern);
        dest.writeString(this.urlPatternResolved);
        dest.writeInt(this.count);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.thumbnailPattern);
        dest.writeString(this.sizeType);
    }

    public static final Creator<ImgEntity> CREATOR = new Creator<ImgEntity>() {
        @Override
        public ImgEntity createFromParcel(Parcel source) {
            return new ImgEntity(source);
        }

        @Override
        public ImgEntity[] newArray(int size) {
            return new ImgEntity[size];
        }
    };

    @SerializedName("id")
    private String id;

    @SerializedName("png")
    private String png;

    @SerializedName("pdf")
    private String pdf;

    @SerializedName("region")
    private String region;

    @SerializedName("sort")
    private long sort;

    @SerializedName("plans")
    private String[] plans;

    @SerializedName("center")
    private String center;

    @SerializedName("day")
    private int day;

    @SerializedName("colored_imgurl_list")
    private String[] coloredImgUrls;

    /**
     * Pattern behind buildUrl; set through setUrlPattern, the parcel or the copy constructor.
     */
    @Expose
    private String urlPattern;

    @SerializedName("type")
    private String type;

    @SerializedName("category")
    private BelongingCategory[] belongingCategories;

    @Expose
    private String rawUrlPattern;

    /**
     * Derived from rawUrlPattern in setRawUrlPattern, which is the only setter that changes it.
     */
    @Expose
    private String urlPatternResolved;

    @Expose
    private int count;

    @SerializedName("thumbnail")
    private String thumbnailUrl;

    @Expose
    private String thumbnailPattern;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String[] getPlans() {
        return plans;
    }

    public void setPlans(String[] plans) {
        this.plans = plans;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    /**
     * Replaces every {size} with the same number: pattern "a/{size}/{size}.png" with 300 gives
     * "a/300/300.png". Returns null while urlPattern is unset.
     */
    public String buildUrl(int size) {
        if (urlPattern == null) {
            return null;
        }
        return urlPattern.replace("{size}", String.valueOf(size));
    }

    /**
     * Replaces only the literal run "{size}/{size}": "a/{size}/{size}.png" with 200 and 100 gives
     * "a/200/100.png", while a pattern with a lone {size} comes back unchanged.
     */
    public String buildUrl(int width, int height) {
        if (urlPattern == null) {
            return null;
        }
        return urlPattern.replace("{size}/{size}", width + "/" + height);
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setColoredImgUrls(String[] coloredImgUrls) {
        this.coloredImgUrls = coloredImgUrls;
    }

    public String[] getColoredImgUrls() {
        return coloredImgUrls;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public BelongingCategory[] getBelongingCategories() {
        return belongingCategories;
    }

    public void setBelongingCategories(BelongingCategory[] belongingCategories) {
        this.belongingCategories = belongingCategories;
    }

    public String getRawUrlPattern() {
        return rawUrlPattern;
    }

    public void setRawUrlPattern(String rawUrlPattern) {
        this.rawUrlPattern = rawUrlPattern;
        // Keeps urlPatternResolved in step with the raw pattern: a null raw pattern clears it, and
        // buildRawUrl then returns null.
        if (rawUrlPattern == null) {
            this.urlPatternResolved = null;
        } else {
            this.urlPatternResolved = ImageUrlResizer.resizeUrl(rawUrlPattern);
        }
    }

    /**
     * Same replacement rules as buildUrl, but applied to urlPatternResolved, so the output carries
     * the ImageUrlResizer rewrite of the raw pattern.
     */
    public String buildRawUrl(int size) {
        if (urlPatternResolved == null) {
            return null;
        }
        return urlPatternResolved.replace("{size}", String.valueOf(size));
    }

    public String buildRawUrl(int width, int height) {
        if (urlPatternResolved == null) {
            return null;
        }
        return urlPatternResolved.replace("{size}/{size}", width + "/" + height);
    }

    public String getUrlPatternResolved() {
        return urlPatternResolved;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnailPattern(String thumbnailPattern) {
        this.thumbnailPattern = thumbnailPattern;
    }

    /**
     * Same replacement rules as buildUrl, applied to thumbnailPattern. Returns null until
     * setThumbnailPattern, a parcel or the copy constructor sets it.
     */
    public String buildThumbnailUrl(int size) {
        if (thumbnailPattern == null) {
            return null;
        }
        return thumbnailPattern.replace("{size}", String.valueOf(size));
    }
    public String buildThumbnailUrl(int width, int height) {
        if (thumbnailPattern == null) {
            return null;
        }
        return thumbnailPattern.replace("{size}/{size}", width + "/" + height);
    }

    public String getSizeType() {
        return sizeType;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * publish is the sort field under another name.
     */
    public long getPublish() {
        return sort;
    }

    public void setPublish(long publish) {
        this.sort = publish;
    }

    /**
     * These getters return the same array objects as getPlans and getColoredImgUrls.
     */
    public String[] getColorPlan() {
        return plans;
    }

    public String[] getColoredUrls() {
        return coloredImgUrls;
    }

    /**
     * access is businessType under another name.
     */
    public int getAccess() {
        return businessType;
    }

    public void setAccess(int access) {
        this.businessType = access;
    }

    /**
     * thumbnail is thumbnailUrl under another name; buildThumbnailUrl works from thumbnailPattern
     * instead.
     */
    public String getThumbnail() {
        return thumbnailUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnailUrl = thumbnail;
    }

    /**
     * Entry of the JSON "category" array of an image; only id has a getter, and its parcel form is
     * id then name.
     */
    public static class BelongingCategory implements Parcelable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public BelongingCategory() {

        }

        protected BelongingCategory(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public String getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        public static final Creator<BelongingCategory> CREATOR = new Creator<BelongingCategory>() {
            @Override
            public BelongingCategory createFromParcel(Parcel source) {
                return new BelongingCategory(source);
            }

            @Override
            public BelongingCategory[] newArray(int size) {
                return new BelongingCategory[size];
            }
        };
    }

}
