/*
 * Keeps the signed-in cloud user's id, name, avatar and last sync time in preferences, and
 * announces changes as broadcasts limited to this app's package. UserChangeReceiver turns those
 * broadcasts into hook calls. A non-null user id is what marks someone as logged in: the expiry
 * checks, the sync-time update and the expiry handling all start by reading it. updateUser writes
 * the id and sends the user-changed broadcast.
 */
package com.minovex.cloud.user;

import android.content.Intent;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.library.base.PrefsUtils;
import com.minovex.restful.bean.UserInfo;

public class UserManager {

    public static String getUserId() {
        return PrefsUtils.getString("cloud_user_id", null);
    }

    public static long getLastSyncTime() {
        return PrefsUtils.getLong("cloud_user_last_sync", 0);
    }

    public static String getAvatarUrl() {
        return PrefsUtils.getString("cloud_user_info_avatar");
    }

    public static String getUserName() {
        return PrefsUtils.getString("cloud_user_info_name");
    }

    /**
     * Does nothing when the new id equals the stored one (TextUtils.equals treats two nulls as
     * equal), so a repeat login with a changed name or avatar stores nothing, and logging out
     * while logged out sends nothing. Otherwise it rewrites all four keys, and a null userInfo
     * clears them.
     */
    public static void updateUser(long time, UserInfo userInfo) {
        String curUserId = getUserId();
        String newUserId = userInfo == null ? null : userInfo.getId();
        boolean sameUser = TextUtils.equals(curUserId, newUserId);
        if (sameUser) {
            return;
        }
        PrefsUtils.putString("cloud_user_id", newUserId);
        PrefsUtils.putLong("cloud_user_last_sync", time);
        if (userInfo != null) {
            PrefsUtils.putString("cloud_user_info_name", userInfo.getName());
            PrefsUtils.putString("cloud_user_info_avatar", userInfo.getAvatarUrl());
        } else {
            PrefsUtils.putString("cloud_user_info_name", null);
            PrefsUtils.putString("cloud_user_info_avatar", null);
        }
        Logger.info("ColorUserManager", "broadcast <UserChanged>");
        Intent intent = new Intent("action_cloud_user_changed");
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(App.getInstance().getPackageName());
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * Ignored while logged out, so no sync time is stored without a user.
     */
    public static void updateLastSyncTime(long time) {
        String curUserId = getUserId();
        if (curUserId != null) {
            PrefsUtils.putLong("cloud_user_last_sync", time);
        }
    }

    public static void notifySyncDone() {
        Logger.info("ColorUserManager", "broadcast <DataSyncDone>");
        Intent intent = new Intent("action_cloud_user_sync_done");
        intent.setPackage(App.getInstance().getPackageName());
        App.getInstance().sendBroadcast(intent);
    }

    public static void notifyDataUploaded() {
        Logger.info("ColorUserManager", "broadcast <DataUploaded>");
        Intent intent = new Intent("action_cloud_user_uploaded");
        intent.setPackage(App.getInstance().getPackageName());
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * The expired broadcast goes out while the id is still stored; updateUser(0, null) then clears
     * the user, which also sends a user-changed broadcast.
     */
    public static void handleUserExpired() {
        Logger.info("ColorUserManager", "handleUserExpired");
        if (getUserId() != null) {
            Logger.info("ColorUserManager", "broadcast <UserExpired>");
            Intent intent = new Intent("action_cloud_user_expired");
            intent.setPackage(App.getInstance().getPackageName());
            App.getInstance().sendBroadcast(intent);
            updateUser(0, null);
        } else {
            Logger.warn("ColorUserManager", "none user login");
        }
    }

    public static void checkUserExpired() {
        if (getUserId() == null) {
            return;
        }
        UserExpireChecker.check();
    }

    public static void checkLoginState() {
        if (getUserId() == null) {
            Analytics.UserStatusEvents.logLogInState(false);
            // logged out, nothing to check
            return;
        }

        // Only a 401 logs the user as logged out; a network failure or any other error code reuses
        // onSuccess and logs logged in.
        Runnable onSuccess = UserManager::enableSyncFeature;
        Runnable onFailure = onSuccess;
        Runnable onUnauthorized = UserManager::disableSyncFeature;
        UserExpireChecker.checkForResult(onSuccess, onFailure, onUnauthorized);
    }

    private static void enableSyncFeature() {
        Analytics.UserStatusEvents.logLogInState(true);
    }

    private static void disableSyncFeature() {
        Analytics.UserStatusEvents.logLogInState(false);
    }
}
