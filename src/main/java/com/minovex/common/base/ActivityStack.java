/*
 * Tracks live activities in creation order by acting as application lifecycle callbacks: each
 * created activity is pushed once, each destroyed one is removed, and the newest is read from the
 * top. The stack is set to null when it empties and rebuilt on the next push, so every method
 * checks for null first.
 */
package com.minovex.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private Stack<Activity> activities = new Stack<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Returns null when no activity is tracked (stack null or empty).
     */
    public Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        return activities.peek();
    }


    private void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        // Skips an activity that is already tracked, so a repeated create callback never pushes it
        // twice.
        if (!activities.contains(activity)) {
            activities.push(activity);
        }
    }


    private void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }
        // Removes by equality from any position, not only the top, because activities can be
        // destroyed out of order.
        activities.remove(activity);
        // 当activities为空时，直接为null
        if (activities.size() == 0) {
            activities = null;
        }
    }

    public void finishAll() {
        if (activities == null) {
            return;
        }

        // Pops from newest to oldest and finishes each with no exit animation, so later destroy
        // callbacks find nothing left to remove.
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity != null) {
                activity.finish();

                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
