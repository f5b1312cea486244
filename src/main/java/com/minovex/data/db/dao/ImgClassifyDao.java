/*
 * Declares one upsert into img_classify that returns the row id written.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.TimerEntity;

public interface ImgClassifyDao {
    long insert(TimerEntity entity);
}
