// Stand-in for the Toutiao applog SDK: configuration builder.
package com.ss.android.common.applog;

import android.content.Context;

/**
 * create drops the Context; the real applog builder keeps it.
 */
public class TeaConfigBuilder {
    private String appName, channel;
    private int aid;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(appName, channel, aid);
    }
}
