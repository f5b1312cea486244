/*
 * Reports whether the guide was shown, from a stored boolean defaulting to false.
 */
package com.minovex.business.color.guide;

import com.minovex.library.base.PrefsUtils;

public class GuideHelper {

    public static boolean isGuideShowed() {
        return PrefsUtils.getBoolean("guide_showed", false);
    }
}
