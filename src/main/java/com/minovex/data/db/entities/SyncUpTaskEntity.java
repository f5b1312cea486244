/*
 * Holds one sync-up task: the five values SyncUpTaskDaoImpl binds into and reads back from
 * sync_up_task_cache, plus a helper that makes new ids.
 */
package com.minovex.data.db.entities;

import java.util.UUID;

public class SyncUpTaskEntity {

    private String id;

    private String cacheFileKey;

    private int taskType;

    private long createTime;

    private String extraData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCacheFileKey() {
        return cacheFileKey;
    }

    public void setCacheFileKey(String cacheFileKey) {
        this.cacheFileKey = cacheFileKey;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Takes a random UUID in its 36-character hyphenated form and removes the four hyphens,
     * leaving 32 hexadecimal characters; replaceAll treats "-" as a regex that matches only the
     * hyphen.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
