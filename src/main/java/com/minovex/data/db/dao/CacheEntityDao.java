/*
 * Declares single and batch insert, lookup by id and delete by id for UnlockRecordEntity rows.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.UnlockRecordEntity;

import java.util.List;

public interface CacheEntityDao {
  long insert(UnlockRecordEntity cacheEntity);

  void insert(List<UnlockRecordEntity> cacheEntities);

  UnlockRecordEntity getById(String id);

  int deleteById(String imgId);
}
