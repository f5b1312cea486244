/*
 * Posts a daily evening reminder notification. schedule sets a repeating RTC_WAKEUP alarm whose
 * explicit intent reaches NotifyReceiver, which starts NotifyService, whose worker thread calls
 * loadImageAndNotify. That method tries to fetch a 200x200 image, then showNotification picks the
 * title and text by whether the main screen was opened today (via MainOpenRecord) and by API
 * level, and posts it under the fixed id 1002 on the "nightly" channel. One shared instance
 * handles scheduling, while the notify path is static.
 */
package com.minovex.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.main.MainActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.notification.reminder.ReminderMessages;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class NightNotify {

    private static final String TAG = "a";

    /**
     * Extra key and type value that NotifyReceiver reads to choose the service action; a missing
     * extra reads as -1 there.
     */
    static final String EXTRA_TYPE = "notify_type";
    static final int TYPE_NIGHT = 1;

    /**
     * Action that NotifyService switches on, also set on the SplashActivity intent of the tapped
     * notification.
     */
    static final String ACTION_NIGHT = "notifyNight";

    private static final NightNotify INSTANCE = new NightNotify();

    private NightNotify() {
    }

    public static NightNotify getInstance() {
        return INSTANCE;
    }

    public void schedule(Context context) {
        // Targets hour 17, so the alarm fires at 17:00:00 local time.
        scheduleAlarm(context, 17, 7200000);
    }

    public void scheduleAlarm(Context context, int hour, int delta) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }

        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // scheduling again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                createReceiverIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        // If the target time has already passed today, move it to tomorrow: at 18:30 with hour 17,
        // today's 17:00 is past, so the first alarm is tomorrow at 17:00; at 09:00 it stays today
        // at 17:00.
        if (Calendar.getInstance().after(date)) {
            Logger.d(TAG, "now is after alarm, date+=1");
            date.add(Calendar.DATE, 1);
        }
        long time = date.getTimeInMillis();
        Logger.d(TAG, "night alarm repeating at " + time + "---date: " + date.toString());

        // RTC_WAKEUP wakes the device at that wall-clock time, then once a day.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    public Intent createReceiverIntent(Context context) {
        // The explicit class means only NotifyReceiver gets this broadcast whatever the action
        // string; the receiver decides by the type extra.
        Intent intent = new Intent("android.media.action.DISPLAY_PAINT_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_TYPE, TYPE_NIGHT);
        intent.setClass(context.getApplicationContext(), NotifyReceiver.class);
        return intent;
    }

    static void loadImageAndNotify(Context context, String url) {
        Logger.d(TAG, "scheduleNightNotify");
        Bitmap bitmap = null;
        // A null or empty url skips all loading and leaves bitmap null, so showNotification falls
        // back to the launcher icon.
        if (!TextUtils.isEmpty(url)) {
            // try to use resize medium image
            String mediumUrl = null;
            // Prefer a small variant: any {size} token in the resized URL becomes 200. If there is
            // no resized URL or that load fails, retry with the original url.
            String resizeUrl = ImageUrlResizer.resizeUrl(url);
            if (resizeUrl != null) {
                mediumUrl = resizeUrl.replace("{size}", String.valueOf(200));
                bitmap = loadBitmap(context, mediumUrl);
            }
            if (bitmap == null) {
                bitmap = loadBitmap(context, url);
            }
        }

        showNotification(context, bitmap);
    }


    /**
     * Blocks on get() until the image decodes at up to 200x200, so it must run off the main
     * thread, as it does from NotifyService's worker. Interruption or a failed load returns null.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        try {
            return (Bitmap) ImageLoader
                    .with(context)
                    .asBitmap()
                    .load(url)
                    .submit(200, 200)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void showNotification(Context context, Bitmap bitmap) {
        Logger.d(TAG, "showNightNotify ");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.e(TAG, "Can't show night notify, because NotificationManager is null");
            return;
        }


        // Back stack on tap: MainActivity's declared parents, then MainActivity on tab 0, with
        // SplashActivity on top carrying ACTION_NIGHT; going back from the splash lands on
        // MainActivity.
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.setAction(ACTION_NIGHT);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("extraTab", 0);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(splashIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                1, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android O and later the channel must exist before notify, and its id "nightly" must
        // match the id given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context.getApplicationContext());
        }

        // Variant 0 selects the base daily pair in getNotificationTextIds and is passed the same
        // way to ReminderMessages.
        int variant = 0;
        // Below API 23 the texts come from ReminderMessages keyed by the language flag; from 23 on
        // they come straight from string resources.
        boolean preMarshmallow = Build.VERSION.SDK_INT < 23;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nightly");
        String title;
        String text;
        Resources resources = context.getResources();
        final String langFlag = resources.getString(R.string.pbn_language_flag);
        // If the main screen was opened today, the continue texts are used and the launcher icon
        // always replaces any fetched image. Otherwise the reminder texts keep the fetched image
        // and use the launcher icon only when none loaded.
        if (MainOpenRecord.isOpenedToday()) {
            if (preMarshmallow) {
                title = ReminderMessages.getContinueTitle(resources);
                text = ReminderMessages.getContinueMessage(langFlag, resources);
            } else {
                title = context.getString(R.string.pbn_notification_continue_title);
                text = context.getString(R.string.pbn_notification_continue_content);
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        } else {
            if (preMarshmallow) {
                title = ReminderMessages.getReminderText(resources, langFlag, variant);
                text = ReminderMessages.getPromptText(resources, langFlag, variant);
            } else {
                int[] textRes = getNotificationTextIds(variant);
                title = resources.getString(textRes[0]);
                text = resources.getString(textRes[1]);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }
        }

        // BigTextStyle shows the full text when the notification is expanded; the plain content
        // title and text cover the collapsed view.
        NotificationCompat.BigTextStyle builderStyle = new NotificationCompat.BigTextStyle()
                .bigText(text)
                .setBigContentTitle(title);
        builder.setStyle(builderStyle);

        builder.setContentTitle(title)
                .setSubText("")
                .setContentText(text)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        try {
            // With the fixed id 1002, cancelling and then notifying keeps at most one night
            // notification, posted fresh each time. The show event is logged only if notify did
            // not throw; any exception is printed and swallowed.
            manager.cancel(1002);
            manager.notify(1002, builder.build());
            Analytics.runWhenInitialized(Analytics.NotifyEvents::logShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context) {
        final String channelId = "nightly";
        final String channelName = context.getResources().getString(R.string.pbn_app_name);

        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(context.getColor(R.color.colorBlue));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }
        return null;
    }

    /**
     * Maps a variant to {title id, content id}; for example 2 gives the _new_1 pair. For any value
     * outside 0 to 5 both entries stay 0.
     */
    private static int[] getNotificationTextIds(int variant) {
        int[] res = new int[2];
        switch (variant) {
            case 0:
                res[0] = R.string.pbn_notification_daily_title;
                res[1] = R.string.pbn_notification_daily_content;
                break;
            case 1:
                res[0] = R.string.pbn_notification_daily_title_new_0;
                res[1] = R.string.pbn_notification_daily_content_new_0;
                break;
            case 2:
                res[0] = R.string.pbn_notification_daily_title_new_1;
                res[1] = R.string.pbn_notification_daily_content_new_1;
                break;
            case 3:
                res[0] = R.string.pbn_notification_daily_title_new_2;
                res[1] = R.string.pbn_notification_daily_content_new_2;
                break;
            case 4:
                res[0] = R.string.pbn_notification_daily_title_new_3;
                res[1] = R.string.pbn_notification_daily_content_new_3;
                break;
            case 5:
                res[0] = R.string.pbn_notification_daily_title_new_4;
                res[1] = R.string.pbn_notification_daily_content_new_4;
                break;
            default:
                break;
        }

        return res;
    }

}
