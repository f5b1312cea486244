/*
 * Holds pending actions in a static map keyed by source string; register stores or replaces one
 * per key, and take hands it out once.
 */
package com.minovex.business.color;

import com.minovex.library.base.PendingAction;

import java.util.HashMap;

public class CallbackRegistry {

    private static HashMap<String, PendingAction> callbacks;

    public static void register(String source, PendingAction callback) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        callbacks.put(source, callback);

    }


    /**
     * Removes the entry it returns, so a second take for the same key yields null.
     */
    public static PendingAction take(String source) {
        if (callbacks == null) {
            return null;
        }
        if (callbacks.containsKey(source)) {
            return callbacks.remove(source);
        }
        return null;
    }
}
