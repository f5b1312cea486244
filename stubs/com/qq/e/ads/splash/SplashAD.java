// Stand-in for the Tencent GDT ad SDK (compile-only): splash ad; shows nothing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) { }
}
