/*
 * Wraps one dynamically registered broadcast receiver that turns this app's cloud-user broadcasts
 * into calls to overridable no-op hooks. The broadcasts are user changed, sync done, user expired
 * and, optionally, data uploaded. A subclass overrides the hooks it needs, calls register or
 * registerReceiver once, and calls unregister when done. The receiver field doubles as the
 * registered flag, so repeat registrations are ignored until unregister clears it.
 */
package com.minovex.cloud.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class UserChangeReceiver {

    private final Context context;
    private BroadcastReceiver receiver;

    public UserChangeReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        registerReceiver(false);
    }

    /**
     * The upload action is both filtered and dispatched only when uploadEnabled is true; a second
     * call while registered returns early, so its uploadEnabled value has no effect.
     */
    public void registerReceiver(boolean uploadEnabled) {
        if (this.receiver != null) {
            return;
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_cloud_user_changed".equals(action)) {
                    // The id is read from preferences when the broadcast is delivered, and is null
                    // after logout.
                    UserChangeReceiver.this.onUserChanged(UserManager.getUserId());
                } else if ("action_cloud_user_sync_done".equals(action)) {
                    UserChangeReceiver.this.onSyncDone();
                } else if ("action_cloud_user_expired".equals(action)) {
                    UserChangeReceiver.this.onUserExpired();
                } else if (uploadEnabled && "action_cloud_user_uploaded".equals(action)) {
                    UserChangeReceiver.this.onDataUploaded();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_cloud_user_changed");
        filter.addAction("action_cloud_user_sync_done");
        filter.addAction("action_cloud_user_expired");
        if (uploadEnabled) {
            filter.addAction("action_cloud_user_uploaded");
        }
        // The flag-taking overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out, which suits the package-scoped intents UserManager sends.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, filter);
        }
    }

    public void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    protected void onUserChanged(String cloudId) {

    }

    protected void onUserExpired() {

    }

    protected void onSyncDone() {

    }

    protected void onDataUploaded() {

    }
}
