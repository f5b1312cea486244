/*
 * Declares a single-row upsert and a lookup by id for img_anl_cache records.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ProgressEntity;

import java.util.List;

public interface ImgAnlCacheDao {
    void insert(ProgressEntity progressEntities);

    List<ProgressEntity> getById(String id);
}
