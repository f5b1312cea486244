/*
 * Reads and writes the settings preferences: hidden defaults to 0, and vibrate and sounds default
 * to 1, which SettingActivity shows as on. The online-debug value is written through a separate
 * prefs helper that takes the app context. The debug-view value is not stored here; it sets the
 * FlagSwitch flag instead.
 */
package com.minovex.business.setting;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.PrefsUtil;
import com.minovex.business.FlagSwitch;
import com.minovex.library.base.PrefsUtils;

public class SettingsPrefs {

    public static int getHidden() {
        return PrefsUtils.getInt("settings_hidden", 0);
    }

    public static void setHidden(int v) {
        // Skipping an unchanged value means listeners hear only real changes; calling with 1 twice
        // notifies once.
        if (getHidden() == v) {
            return;
        }

        PrefsUtils.putInt("settings_hidden", v);
        SettingsNotifier.getInstance().notifyChange("settings_hidden", v != 0);
    }

    public static int getVibrate() {
        return PrefsUtils.getInt("settings_vibrate", 1);
    }

    public static void setVibrate(int vibrate) {
        PrefsUtils.putInt("settings_vibrate", vibrate);
    }

    public static int getSounds() {
        return PrefsUtils.getInt("settings_sounds", 1);
    }

    public static void setSounds(int sounds) {
        PrefsUtils.putInt("settings_sounds", sounds);
    }

    public static void setOnlineDebug(int v) {
        PrefsUtil.putInt2(App.getInstance(), "settings_online", v);
    }

    public static void setDebugView(int debugView) {
        FlagSwitch.setFlag(debugView != 0);
    }
}
