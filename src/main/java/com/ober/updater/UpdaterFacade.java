package com.ober.updater;

import android.content.Context;

/**
 * Compares the running version with the one saved by the last run, saves it, and tells the callback when it
 * changed.
 */
public class UpdaterFacade {

    public interface Callback {
        /**
         * oldVersion is null on the first run.
         */
        void onVersionChanged(String oldVersion, String newVersion);
    }

    private final Updater updater;
    private final Callback callback;

    private UpdaterFacade(Context context, Callback callback) {
        this.updater = new Updater(context);
        this.callback = callback;
    }

    public static UpdaterFacade create(Context context, Callback callback) {
        return new UpdaterFacade(context, callback);
    }

    public void checkUpdate(Context context, String currentVersion) {
        String saved = updater.getVersion();
        if (currentVersion.equals(saved)) {
            return;
        }
        updater.saveVersion(currentVersion);
        if (callback != null) {
            callback.onVersionChanged(saved, currentVersion);
        }
    }
}
