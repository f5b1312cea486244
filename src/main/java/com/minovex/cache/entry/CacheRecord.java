/*
 * Pairs a size fixed at construction with a key left null until set.
 */
package com.minovex.cache.entry;

public class CacheRecord {
    public final int size;
    public String key;

    public CacheRecord(int size) {
        this.size = size;
    }
}
