/*
 * Stores the debug-view visibility flag; any nonzero value is saved as true.
 */
package com.minovex.business.setting;

import com.minovex.library.base.PrefsUtils;

public class DebugViewPrefs {

    public static void setDebugViewVisible(int v) {
        PrefsUtils.putBoolean("debug:debugview_visible", v != 0);
    }

}
