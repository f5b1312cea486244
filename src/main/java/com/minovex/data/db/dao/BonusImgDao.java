/*
 * Declares batch upserts, paged and top-ranked reads, and bulk deletes for two tables: bonus
 * images with a sort value, and link ids.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.KeyTimeEntity;
import com.minovex.data.db.entities.NameEntity;

import java.util.List;

/**
 * 彩蛋图片
 */
public interface BonusImgDao {
    void insertImgs(List<KeyTimeEntity> imgs);

    void insertLinkIds(List<NameEntity> linkIds);

    List<ImgEntity> getBonusImgs(int offset, int size);

    List<KeyTimeEntity> getAllBonusImgs();

    List<String> getLinkIds();

    int deleteAllImgs();

    int deleteAllLinkIds();

    List<KeyTimeEntity> getTopBonusImgs();
}
