/*
 * Starts the Toutiao app-log SDK with a fixed app name, channel and app id, and forwards activity
 * resume and pause to it. Each init also reports a register event and a purchase event with fixed
 * literal arguments.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

class ToutiaoAdapter {

    public static void init(Application application) {
        TeaAgent.init(TeaConfigBuilder.create(application)
                .setAppName("pbn_android")
                .setChannel("toutiao")
                .setAid(0)
                .createTeaConfig());
        TeaAgent.setDebug(false);
        // These calls run inside init, so the register and purchase events are sent whenever
        // initAll runs with Toutiao enabled.
        EventUtils.setRegister("hello", true);
        EventUtils.setPurchase("abc", "def", "ghi",
                0, "jkl", "mno", true, 0);
    }

    public static void onResume(Context context) {
        TeaAgent.onResume(context);
    }

    public static void onPause(Context context) {
        TeaAgent.onPause(context);
    }
}
