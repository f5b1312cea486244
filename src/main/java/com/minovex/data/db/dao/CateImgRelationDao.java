/*
 * Declares batch insert of CountEntity rows, deletion by an image and category id pair, and paged
 * image lookup by category.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.CountEntity;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

public interface CateImgRelationDao {
  long[] insert(List<CountEntity> entities);

  int deleteByImgIdAndCateId(String imgId,String cateId);

  List<ImgEntity> getImgsByCate(String cateId,int limit,int offset);
}
