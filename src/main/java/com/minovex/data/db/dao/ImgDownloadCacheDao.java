/*
 * Declares storage of three string columns per image id: an insert, one update per column,
 * deletion and lookup by id.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgUrlsEntity;

public interface ImgDownloadCacheDao {
    void insert(ImgUrlsEntity imgUrls);

    int updateOrigin(String imgId, String origin);

    int updateRegion(String imgId, String region);

    int updateColored(String imgId, String colored);

    int deleteById(String imgId);

    ImgUrlsEntity getById(String id);
}
