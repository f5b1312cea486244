/*
 * Data for one library banner page: text, background, type and an optional image whose load state
 * the image loader records.
 */
package com.minovex.business.library.banner;

import com.minovex.data.db.entities.ImgEntity;

public class LibraryBannerBean {

    public enum BannerType {
        DAILY,
        FACEBOOK,
        GIFT,
        TIKTOK,
        OTHER
    }

    public final String title;
    public final String subtitle;
    public final int backgroundRes;
    /**
     * Set by the image loader. Once true, later binds show the failure icon without trying the
     * load again.
     */
    public boolean loadFailed = false;
    /**
     * While null, the loader shows a spinner instead of an image.
     */
    public ImgEntity image;

    public String group;
    public BannerType type;

    LibraryBannerBean(String title, String subtitle, int backgroundRes, String group,
                      BannerType type) {
        this.title = title;
        this.subtitle = subtitle;
        this.backgroundRes = backgroundRes;
        this.group = group;
        this.type = type;
    }

    public boolean isDaily() {
        return type == BannerType.DAILY;
    }

    public boolean isFacebook() {
        return type == BannerType.FACEBOOK;
    }

    public boolean isGift() {
        return type == BannerType.GIFT;
    }
}
