// Stand-in for the Toutiao applog SDK: its configuration.
package com.ss.android.common.applog;

public class TeaConfig {
    final String appName, channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
