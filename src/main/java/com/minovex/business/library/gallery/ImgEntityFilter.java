/*
 * Shared GalleryLoader filter checked once per image; the single INSTANCE fetches its work DAO
 * from the image database on first use and reuses it.
 */
package com.minovex.business.library.gallery;

import com.minovex.business.color.cache.CacheStore;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

/**
 * Accepts an image unless it has a cached info file or its first work record has progress 2.
 */
public class ImgEntityFilter implements GalleryLoader.ImgFilter {

    public static final GalleryLoader.ImgFilter INSTANCE = new ImgEntityFilter();

    private MyWorkDao workDao;

    private ImgEntityFilter() {
    }

    @Override
    public boolean accept(ImgEntity entity) {
        // Must run before the DAO query; it fills workDao only once.
        getInstance();
        if (CacheStore.hasInfoFile(entity.getId())) {
            return false;
        }
        // Only the first record is checked, and an image with no records is kept.
        List<MyWorkEntity> entities = workDao.getById(entity.getId());
        if (entities.isEmpty()) {
            return true;
        }
        MyWorkEntity mwe = entities.get(0);
        return mwe.getMaxProgress() != 2;
    }

    private void getInstance() {
        if (workDao == null) {
            workDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
        }
    }

}
