/*
 * Keeps a static table of supported ad platforms, each with a lowercase name and an enabled flag,
 * and maps between platform values, names and ad types. Every lookup walks the flat array in steps
 * of three, so a change made by EnableADPlatform is seen afterwards by IsEnableADPlatform, the two
 * string conversions and CheckADPlatformValid, for every caller. Lookups by name or by platform
 * skip disabled entries. CheckADPlatformValid asks the adapter factory to verify dependencies for
 * each enabled entry.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapterFactory;

public class ADConfigUtils {
    //这里配置了目前支持的平台
    //Key 平台类型，在列表请保持唯一性
    //Value 名字
    //Enable 是否支持
    public static Object ADConfigSettings[] =
        {
            ADPlatform.AdMob, "admob", true,
            ADPlatform.FaceBook, "facebook", true,
            ADPlatform.Unity, "unityads", false,
            ADPlatform.AppLovin, "applovin", false,
            ADPlatform.Vungle, "vungle", false,
            ADPlatform.AdColony, "adcolony", false,
            ADPlatform.ChartBoost, "chartboost", false,
            ADPlatform.IronSource, "ironsource", false,
            ADPlatform.TencentGdt, "gdtad", false,
            ADPlatform.TouTiao, "buad", false,
            ADPlatform.MoPub, "mopub", false
        };

    /**
     * Stride of one entry: index i*3 holds the ADPlatform, i*3+1 the lowercase name, and i*3+2 the
     * Boolean flag.
     */
    private static int ConfigStructSize = 3;// 3是结构体的大小
    /**
     * Computed once at class load: the eleven triples give 33 / 3 = 11, so every loop below runs
     * over indexes 0 to 10.
     */
    private static int ConfigArraySize = ADConfigSettings.length / ConfigStructSize;//计算结构体个数

    /**
     * Sets the flag of the first entry whose platform matches. A platform not in the table, such
     * as None or Other, leaves the table unchanged.
     */
    public static void EnableADPlatform(ADPlatform platform, boolean enable) {
        for (int i = 0; i < ConfigArraySize; i++) {
            ADPlatform key = (ADPlatform) ADConfigSettings[(i * ConfigStructSize) + 0];
            if (key == platform) {
                ADConfigSettings[(i * ConfigStructSize) + 2] = enable;
                break;
            }
        }
    }

    public static boolean IsEnableADPlatform(ADPlatform platform) {
        boolean ret = false;
        for (int i = 0; i < ConfigArraySize; i++) {
            ADPlatform key = (ADPlatform) ADConfigSettings[(i * ConfigStructSize) + 0];
            if (key == platform) {
                // The stored Boolean is unboxed here. A platform that is not found keeps ret
                // false.
                boolean enable = (boolean) ADConfigSettings[(i * ConfigStructSize) + 2];
                if (enable)
                    ret = true;
                break;
            }
        }
        return ret;

    }

    /**
     * Checks entries in table order and throws on the first enabled one whose adapter reports
     * failed dependencies, so later entries go unchecked. Disabled entries never create an
     * adapter.
     */
    public static void CheckADPlatformValid() {
        for (int i = 0; i < ConfigArraySize; i++) {
            ADPlatform key = (ADPlatform) ADConfigSettings[(i * ConfigStructSize) + 0];
            boolean enable = (boolean) ADConfigSettings[(i * ConfigStructSize) + 2];
            if (enable) {
                if (!AdPlatformAdapterFactory.createAdapter(key).checkDependencies()) {
                    // Because this entry is enabled, the name lookup finds it, and the message is
                    // the entry's name followed by " checkValid Failed!".
                    throw new RuntimeException(GetADPlatformString(key) + " checkValid Failed!");
                }
            }
        }
    }

    //取得平台类型
    private static ADPlatform getADConfigSetting_ADPlatform(int i) {
        ADPlatform ret = ADPlatform.Other;
        // In these three getters, an out-of-range index falls back to Other, "other" or false.
        if (i >= 0 && i < ConfigArraySize) {
            ret = (ADPlatform) ADConfigSettings[(i * ConfigStructSize) + 0];
        }
        return ret;
    }

    //平台
    private static String getADConfigSetting_Name(int i) {
        String ret = "other";
        if (i >= 0 && i < ConfigArraySize) {
            ret = (String) ADConfigSettings[(i * ConfigStructSize) + 1];
        }
        return ret;
    }

    //取得是否允许
    private static boolean getADConfigSetting_Enable(int i) {
        boolean ret = false;
        if (i >= 0 && i < ConfigArraySize) {
            ret = (boolean) ADConfigSettings[(i * ConfigStructSize) + 2];
        }
        return ret;
    }

    //取得平台类型
    public static ADPlatform GetADPlatformFormString(String plantform) {
        if (plantform == null) {
            return ADPlatform.None;
        }

        plantform = plantform.toLowerCase();

        ADPlatform ret = ADPlatform.Other;
        for (int i = 0; i < ConfigArraySize; i++) {
            if (getADConfigSetting_Enable(i)) {
                if (getADConfigSetting_Name(i).equals(plantform)) {
                    ret = getADConfigSetting_ADPlatform(i);
                    break;
                }
            }
        }
        return ret;
    }

    //取得平台名
    public static String GetADPlatformString(ADPlatform platform) {
        String ret = "other";
        for (int i = 0; i < ConfigArraySize; i++) {
            if (getADConfigSetting_Enable(i)) {
                if (getADConfigSetting_ADPlatform(i) == platform) {
                    ret = getADConfigSetting_Name(i);
                    break;
                }
            }
        }

        return ret;
    }

    //取得广告类型
    public static ADType GetADTypeFormString(String type) {
        if (type == null) {
            return ADType.None;
        }

        ADType ret = ADType.None;

        type = type.toLowerCase();

        if (type.equals("banner")) {
            ret = ADType.Banner;
        } else if (type.equals("interstitial")) {
            ret = ADType.Interstitial;
        } else if (type.equals("reward")) {
            ret = ADType.Reward;
        } else if (type.equals("native")) {
            ret = ADType.Native;
        } else if (type.equals("splash")) {
            ret = ADType.Splash;
        }

        return ret;
    }
}
