/*
 * Keeps a process-wide registry of setting listeners grouped by key, reached through a lazily
 * created singleton. notifyChange sends each change to every listener registered under that key.
 * Listeners are called in the order they were added. A key's list is dropped once its last
 * listener is removed.
 */
package com.minovex.business.setting;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class SettingsNotifier {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SettingsNotifier instance;

    private final Map<String, LinkedList<SettingChangeListener>> listenersByKey =
            new HashMap<String, LinkedList<SettingChangeListener>>();

    public static SettingsNotifier getInstance() {
        if (instance == null) {
            synchronized (SettingsNotifier.class) {
                // The second check inside the lock is needed because another thread may have
                // created the instance while this one waited for the lock.
                if (instance == null) {
                    instance = new SettingsNotifier();
                }
            }
        }
        return instance;
    }

    private SettingsNotifier() {
    }

    public void addListener(String key, SettingChangeListener listener) {
        LinkedList<SettingChangeListener> listenerList =
                listenersByKey.get(key);
        if (listenerList == null) {
            listenerList = new LinkedList<SettingChangeListener>();
            listenersByKey.put(key, listenerList);
        }
        // Duplicates are not filtered, so a listener added twice is called twice per change and
        // needs two removals.
        listenerList.add(listener);
    }

    public void removeListener(String key, SettingChangeListener listener) {
        LinkedList<SettingChangeListener> listenerList =
                listenersByKey.get(key);
        if (listenerList != null) {
            listenerList.remove(listener);
            // Dropping the empty list means a missing map entry is the only way notifyChange sees
            // "no listeners".
            if (listenerList.size() == 0) {
                listenersByKey.remove(key);
            }
        }
    }

    /**
     * Package-private, so only code in this package can publish changes. A key with no listeners
     * does nothing, and the value is passed on unchanged for listeners to cast.
     */
    void notifyChange(String key, Object value) {
        LinkedList<SettingChangeListener> listenerList =
                listenersByKey.get(key);
        if (listenerList != null) {
            for (SettingChangeListener listener : listenerList) {
                listener.onChange(key, value);
            }
        }
    }

    public interface SettingChangeListener {
        void onChange(String key, Object value);
    }
}
