/*
 * Starts the Vungle SDK and records the outcome in a shared AdPlatformInitManager, which
 * VungleAdapter reads for the init state and registers with for the result. init returns at once
 * when beginInit refuses to start. Otherwise the SDK's success or error is passed on as true or
 * false to finishInit.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitManager;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleManager {


    static AdPlatformInitManager platform = new AdPlatformInitManager();
    static void onInitResult(boolean result) {
        forwardInitResult(result);
    }

    public static AdPlatformInitManager getPlatform() {
        return platform;
    }

    public static void init(Context ctx, String appId) {
        if(!platform.beginInit()) {
            return;
        }

        Vungle.init(appId, ctx, new InitCallback() {
            @Override
            public void onSuccess() {
                onInitResult(true);
            }

            @Override
            public void onError(Throwable throwable) {
                onInitResult(false);
            }

            @Override
            public void onAutoCacheAdAvailable(String s) {

            }
        });

    }

    private static void forwardInitResult(boolean result) {
        platform.finishInit(result);
    }
}
