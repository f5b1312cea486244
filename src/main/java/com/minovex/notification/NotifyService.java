/*
 * Runs the night notification work off the main thread. IntentService queues each start intent
 * onto one worker thread and stops itself once the queue is empty. onHandleIntent passes
 * ACTION_NIGHT, with an optional imgUrl extra, to NightNotify.loadImageAndNotify.
 */
package com.minovex.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;

public class NotifyService extends IntentService {

    public NotifyService() {
        super("NotifyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a service started with startForegroundService must call startForeground,
        // so a placeholder notification with id 2 is posted on its own "notifyService" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("notifyService",
                    "NotifyService",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                startForeground(2, new Notification.Builder(this, "notifyService")
                        .setContentText("Paint By Number")
                        .setSmallIcon(R.drawable.ic_notify)
                        .build());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true ends the foreground state and removes its notification.
        stopForeground(true);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        final String action = intent.getAction();
        switch (action) {
            case NightNotify.ACTION_NIGHT:
                Logger.d("NotifyService", "onHandleIntent " + NightNotify.ACTION_NIGHT);
                // Intents built by NotifyReceiver carry no imgUrl, so this is null and no image is
                // fetched.
                String imgUrl = intent.getStringExtra("imgUrl");
                NightNotify.loadImageAndNotify(this, imgUrl);
                break;
            default:
        }
    }
}
