/*
 * Minimal holder with a public, possibly null value; empty() hands out the one shared EMPTY
 * instance, whose unchecked cast holds because it contains null.
 */
package com.minovex.common.util;

public class Optional<T> {
    public static final Optional<?> EMPTY = new Optional<Object>(null);

    public final T value;

    public Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }
}
