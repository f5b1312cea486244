/*
 * Wraps a sync-up record so that its id can be fetched through the Callable interface, for example
 * on a background executor.
 */
package com.minovex.backup.task;

import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.concurrent.Callable;

public class EntityIdTask implements Callable {
    private final SyncUpTaskEntity entity;

    @Override
    public Object call() throws Exception {
        return getId();
    }

    public EntityIdTask(SyncUpTaskEntity entity) {
        this.entity = entity;
    }


    public String getId() {
        return entity.getId();
    }

}
