/*
 * Holds the view data for one level slot, filled by loadProgress: the level's image proxy, the
 * saved work if there is one, the level's configured unlock count, and the count still needed.
 */
package com.minovex.data.jigsaw;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.MyWorkEntity;

public class PackSlot {
    private MyWorkEntity entity;
    /**
     * Remaining count while locked; 0 once unlocked.
     */
    private int unlockCount;
    /**
     * The level's configured unlock count.
     */
    private int levelNumber;
    private ImgEntityAccessProxy proxy;

    public ImgEntityAccessProxy getProxy() {
        return proxy;
    }

    public void setProxy(ImgEntityAccessProxy proxy) {
        this.proxy = proxy;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public void setUnlockCount(int unlockCount) {
        this.unlockCount = unlockCount;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public MyWorkEntity getEntity() {
        return entity;
    }

    public void setEntity(MyWorkEntity entity) {
        this.entity = entity;
    }
}
