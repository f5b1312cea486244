/*
 * Turns the night alarm broadcast into a NotifyService start. The integer type extra is mapped to
 * a service action: only TYPE_NIGHT maps, to ACTION_NIGHT, and a missing, negative or unknown type
 * drops the broadcast.
 */
package com.minovex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.debug.log.Logger;

public class NotifyReceiver extends BroadcastReceiver {

    private static final String TAG = NightNotify.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "receive notify broadcast");
        // The default -1 marks an intent without the type extra.
        int notifyType = intent.getIntExtra(NightNotify.EXTRA_TYPE, -1);
        if (notifyType < 0) {
            Logger.d(TAG, "receive intercepted, because notifyType < 0");
            return;
        }

        String action;
        boolean unknownType = false;
        switch (notifyType) {
            case NightNotify.TYPE_NIGHT:
                action = NightNotify.ACTION_NIGHT;
                break;
            default:
                action = "";
                unknownType = true;
        }

        if (unknownType) {
            Logger.d(TAG, "receive intercepted, because unknown notifyType");
            return;
        }

        Intent notifyIntent = new Intent(context, NotifyService.class);
        notifyIntent.setAction(action);

        // From Android O a service started this way must go to the foreground soon after;
        // NotifyService calls startForeground in onCreate for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(notifyIntent);
        } else {
            context.startService(notifyIntent);
        }
    }
}
