/*
 * Declares the Room database as a set of abstract DAO accessors, which Room implements. The
 * concrete methods at the bottom are alternate names that only forward to those accessors, so a
 * caller using either form gets whatever the abstract accessor returns.
 */
package com.minovex.data.db;

import android.arch.persistence.room.RoomDatabase;

import com.minovex.data.db.dao.BonusImgDao;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.CateImgRelationDao;
import com.minovex.data.db.dao.CacheEntityDao;
import com.minovex.data.db.dao.ImgAnlCacheDao;
import com.minovex.data.db.dao.ImgClassifyDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgDownloadCacheDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.SyncUpTaskDao;
import com.minovex.data.db.dao.UserProgressDao;

public abstract class ColorDatabase extends RoomDatabase {
    public abstract ImgDao imgDao();

    public abstract CategoryDao categoryDao();

    public abstract CateImgRelationDao cateImgRelationDao();

    public abstract ImgDownloadCacheDao imgDownloadCacheDao();

    public abstract CacheEntityDao cacheEntityDao();

    public abstract ImgClassifyDao imgClassifyDao();

    public abstract BonusImgDao bonusImgDao();

    public abstract SyncUpTaskDao syncUpTaskDao();

    public abstract MyWorkDao myWorkDao();

    public abstract UserProgressDao userProgressDao();

    public abstract ImgAnlCacheDao imgAnlCacheDao();

    /**
     * Each getter below forwards to one abstract accessor and adds no behaviour of its own.
     */
    public MyWorkDao getMyWorkDao() {
        return myWorkDao();
    }

    public ImgDao getImgDao() {
        return imgDao();
    }

    /**
     * Both this and bonusRecordDao() forward to cacheEntityDao(), so there is no separate DAO type
     * behind either name.
     */
    public CacheEntityDao unlockRecordDao() {
        return cacheEntityDao();
    }

    public CacheEntityDao bonusRecordDao() {
        return cacheEntityDao();
    }

    /**
     * Forwards to userProgressDao(), so this name and that accessor give the same DAO type.
     */
    public UserProgressDao pairDao() {
        return userProgressDao();
    }

}
