/*
 * Creates instances by reflection through Class.newInstance, so the type needs an accessible
 * no-argument constructor. Reflection failures propagate to the caller.
 */
package com.minovex.color.fill.view.gestures.loader;

public class ClassFactory<T> implements Factory<T> {
    private Class<? extends T> type;

    public ClassFactory(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T make() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
