/*
 * Holds a size fixed at construction and a mutable key string.
 */
package com.minovex.cache.entry;

public class CacheEntry {
    public final int size;
    public String key;

    public CacheEntry(int size) {
        this.size = size;
    }
}
