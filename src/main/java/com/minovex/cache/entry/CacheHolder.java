/*
 * Wraps one mutable CacheRecord reference, set directly or through setRecord.
 */
package com.minovex.cache.entry;

public final class CacheHolder {
    public CacheRecord record;

    public void setRecord(CacheRecord record) {
        this.record = record;
    }

}
