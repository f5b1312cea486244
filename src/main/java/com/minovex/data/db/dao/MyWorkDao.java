/*
 * Declares access to saved work records: ordered and unordered listing, single and batch insert,
 * lookup by id, and deleting one record or all.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

public interface MyWorkDao {
  List<MyWorkEntity> getAllOrderByLastModified();
  void insert(MyWorkEntity list);
  void insert(List<MyWorkEntity> list);

  List<MyWorkEntity> getAll();

  int deleteById(String id);

  List<MyWorkEntity> getById(String id);

  int deleteAll();
}
