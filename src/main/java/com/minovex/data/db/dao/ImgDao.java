/*
 * Declares batch insert, lookup and deletion by id for image rows.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

public interface ImgDao {
    long[] insertImgs(List<ImgEntity> imgs);

    ImgEntity getById(String id);

    int deleteById(String id);
}
