/*
 * Declares the sync-up task store: insert one task, list all tasks or those of one task type, and
 * delete by id or delete all.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.List;

public interface SyncUpTaskDao {

    long insert(SyncUpTaskEntity task);

    List<SyncUpTaskEntity> findAll();

    List<SyncUpTaskEntity> findByTaskType(int taskType);

    int deleteById(String id);

    int deleteAll();
}
