/*
 * Copies an ImgEntity and pairs it with its unlock record and a progress value.
 */
package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;

public class ImgEntityAccessProxy extends ImgEntity {

    private UnlockRecordEntity accessInfo;
    private int progress;

    public ImgEntityAccessProxy(ImgEntity other, UnlockRecordEntity accessInfo) {
        super(other);
        this.accessInfo = accessInfo;
    }

    public ImgEntityAccessProxy() {
        super();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setAccessInfo(UnlockRecordEntity accessInfo) {
        this.accessInfo = accessInfo;
    }

    /**
     * Open when the business type is 0, or when any unlock record has been attached.
     */
    public boolean isAccessible() {
        return getBusinessType() == 0 || accessInfo != null;
    }

}
