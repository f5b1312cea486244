/*
 * Records the day index of the last daily claim in preferences under "last_claimed_daily" and
 * treats today as claimed when that value is at least the current days-since-first-launch count.
 * Static methods read and write that value, with -9 kept as a marker that updateClaimState never
 * overwrites. Instances keep a list of ClaimListener objects and share one lazily created
 * preference-change listener among them. That listener is registered with the first addition and
 * unregistered once the list empties.
 */
package com.minovex.business.daily;

import android.content.SharedPreferences;

import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the daily reward has been claimed for the current day.
 */
public class DailyClaimManager {
    public static boolean isClaimedToday(){
        // The default -1 stands for no claim yet. Example: stored 3 and current day 3 gives true;
        // stored 3 and current day 4 gives false.
        return PrefsUtils.getInt("last_claimed_daily", -1) >= AppUsageTracker.getDaysSinceFirstLaunch();
    }

    public static void markClaimed(boolean isImmediatelyClaim){
        PrefsUtils.putInt("last_claimed_daily", AppUsageTracker.getDaysSinceFirstLaunch());
    }

    /**
     * In-memory only: this flag is not persisted and is separate from the stored claim day.
     */
    private static boolean claimFlag = false;
    public static boolean getClaimFlag() {
        return claimFlag;
    }

    public static void setClaimFlag(boolean claimFlag) {
        DailyClaimManager.claimFlag = claimFlag;
    }

    /**
     * With loginOut true, -9 is written. Otherwise only a negative value other than -9 (for
     * example the -1 default) is replaced with the current day. Example: -1 becomes today's index,
     * while 5 and -9 stay unchanged.
     */
    public static void updateClaimState(boolean loginOut){
        if (loginOut) {
            PrefsUtils.putInt("last_claimed_daily",-9);
            return;
        }

        int last = PrefsUtils.getInt("last_claimed_daily", -1);
        if(last == -9){
            return;
        }

        if(last >= 0){
            // 履历的签到，不改
            return;
        }

        PrefsUtils.putInt("last_claimed_daily", AppUsageTracker.getDaysSinceFirstLaunch());
    }


    // ---- about claim state change callback -----
    private List<ClaimListener> listeners = new ArrayList<>();
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public interface ClaimListener{
         void changed(boolean claim);
    }
    public void addListener(ClaimListener claimListener){
        // Adding the same listener twice is ignored, so each listener is called once per change.
        if(listeners.contains(claimListener)){
            return;
        }
        listeners.add(claimListener);
        // Only one preference listener is registered, however many ClaimListeners are added.
        if(preferenceListener == null){
            preferenceListener = (sp ,key) -> {
                if("last_claimed_daily".equals(key) && listeners != null){
                    for(ClaimListener l : listeners)
                        l.changed(sp.getInt("last_claimed_daily", -1) >= AppUsageTracker.getDaysSinceFirstLaunch());
                }
            };
            PrefsUtils.registerChangeListener(preferenceListener);
        }
    }

    public void removeListener(ClaimListener claimListener){
        if(listeners.contains(claimListener)){
            listeners.remove(claimListener);
            // When the last listener leaves, the preference listener is unregistered and cleared,
            // so the next addListener registers a fresh one.
            if(listeners.size() == 0 && preferenceListener != null){
                PrefsUtils.unregisterChangeListener(preferenceListener);
                preferenceListener = null;
            }
        }
    }
}
