/*
 * Declares batch insert, lookup by id, and single or full deletion of PairEntity progress rows.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.PairEntity;

import java.util.List;

public interface UserProgressDao {
  void insert(List<PairEntity> cacheEntities);

  int deleteById(String oldId);

  int deleteAll();

  List<PairEntity> getById(String id);
}
