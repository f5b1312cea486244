package com.minovex;

import com.debug.log.Logger;
import com.ober.updater.UpdaterFacade;

/**
 * Logs a version change seen by the updater: a fresh install on the first launch, otherwise an upgrade.
 */
public class UpdateCallback implements UpdaterFacade.Callback {

    private final boolean isFirstLaunch;

    public UpdateCallback(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

    @Override
    public void onVersionChanged(String oldVersion, String newVersion) {
        Logger.info("Updater", (isFirstLaunch ? "installed " : "updated from " + oldVersion + " to ") + newVersion);
    }
}
