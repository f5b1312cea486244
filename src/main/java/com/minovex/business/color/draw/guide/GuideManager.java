/*
 * Holds the guide level ids and the flags for the first-run drawing guide. Both flags live in
 * preferences. The lazily built singleton also keeps a hint index and maxHints, taken from the A/B
 * scheme and clamped between 1 and the number of ids. isDisabled always returns true, so
 * nextGuideId returns an empty string and startGuideActivity returns false without launching
 * anything.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;

import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.library.base.PrefsUtils;

public class GuideManager {
    private static volatile GuideManager instance;
    private static final String[] guideLevelIds = new String[]{
            "5bbf251ba28896000192b651",
            "5c398d747c51eb0001e0aa4d",
            "5c4877938771db0001f248be"
    };
    private final int maxHints;
    /**
     * Starts at 16 if the guide flag was already set when the instance was built, -1 otherwise;
     * isAtStart and resetHint treat 16 as the marker.
     */
    private int hintIndex = isGuideShown() ? 16 : -1;

    private GuideManager() {
        int g = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).countGuidePic;
        // Example: a scheme value of 0 gives 1, 2 gives 2, and 5 is capped at 3, the id count.
        if (g <= 0) {
            g = 1;
        } else {
            g = Math.min(guideLevelIds.length, g);
        }
        maxHints = g;
    }

    public static GuideManager getInstance() {
        // Double-checked locking on the volatile field builds the instance only once, even with
        // concurrent callers.
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }
        return instance;
    }

    public static boolean isGuideShown() {
        return PrefsUtils.getBoolean("draw_guide_showed", false);
    }

    public static void markGuideShown() {
        PrefsUtils.putBoolean("draw_guide_showed", true);
    }

    public static boolean isWelcomeNeeded() {
        return PrefsUtils.getBoolean("need_show_guide_welcome", false);
    }

    public static void setWelcomeNeeded(boolean b) {
        PrefsUtils.putBoolean("need_show_guide_welcome", b);
    }


    public boolean isAtStart() {
        return hintIndex == 16;
    }

    public void resetHint() {
        hintIndex = 16;
    }

    public String nextGuideId() {
        if (isDisabled()) {
            return "";
        }
        // The index moves forward before the lookup, so from -1 the first id returned is at index
        // 0.
        return guideLevelIds[++hintIndex];
    }

    public boolean startGuideActivity(Activity activity) {
        if (isDisabled()) {
            return false;
        }
        Analytics.NewUserGuideEvents.logShowPic(hintIndex + 1);
        ShowAnalytics.start(getInstance().nextGuideId(), ShowAnalytics.ShowSource.GUIDE, null);
        ColorDrawActivity.startForResult(activity, getInstance().nextGuideId(), 1, "");
        return true;
    }

    public void logHintDone() {
        if (isAtStart()) {
            return;
        }
        Analytics.NewUserGuideEvents.logFinishPic(hintIndex);
    }

    public static boolean isGuideId(String id) {
        for (String string : guideLevelIds) {
            if (string.equals(id)) {
                return true;
            }
        }
        return false;
    }

    // The guide levels are always switched off.
    public boolean isDisabled() {
        return true;
    }
}
