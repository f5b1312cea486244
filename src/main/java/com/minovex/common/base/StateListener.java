/*
 * Callback that receives the new active flag when a state changes.
 */
package com.minovex.common.base;

public interface StateListener {
    void onStateChanged(boolean active);
}
