/*
 * Single-method producer of T; make may throw the reflective instantiation exceptions.
 */
package com.minovex.color.fill.view.gestures.loader;

public interface Factory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
