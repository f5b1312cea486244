/*
 * Records which analytics platforms exist, their lowercase names and whether each is enabled, in a
 * flat array of triples that is scanned linearly. The router checks isPlatformEnabled on every
 * call, and AnalyzeConfig uses getPlatformName to prefix its keys. A change made through
 * setPlatformEnabled therefore affects both at once.
 */
package com.minovex.common.analyze;

public class PlatformRegistry {

    /**
     * Each triple holds platform, name and enabled flag at offsets 0, 1 and 2. As declared,
     * Firebase and Facebook are on and the other three are off.
     */
    public static Object[] platforms = {
            AnalyzePlatform.Appsfly, "appsfly", false,
            AnalyzePlatform.Firebase, "firebase", true,
            AnalyzePlatform.Facebook, "facebook", true,
            AnalyzePlatform.Umeng, "umeng", false,
            AnalyzePlatform.Toutiao, "toutiao", false,
    };

    /**
     * Must stay declared after platforms and before platformCount. Static fields initialize in
     * textual order, and otherwise platformCount would divide by zero. Here it yields 15 / 3 = 5
     * rows.
     */
    private static int fieldCount = 3;
    private static int platformCount = platforms.length / fieldCount;

    /**
     * A platform without a row, such as None or Other, is ignored. The new flag is autoboxed into
     * the array.
     */
    public static void setPlatformEnabled(AnalyzePlatform type, boolean isEnabled) {
        for (int i = 0; i < platformCount; i++) {
            if ((AnalyzePlatform) platforms[i * fieldCount] == type) {
                platforms[i * fieldCount + 2] = isEnabled;
                return;
            }
        }
    }

    public static boolean isPlatformEnabled(AnalyzePlatform type) {
        for (int i = 0; i < platformCount; i++) {
            if ((AnalyzePlatform) platforms[i * fieldCount] == type) {
                return (Boolean) platforms[i * fieldCount + 2];
            }
        }

        return false;
    }

    /**
     * Only enabled rows can match, so a disabled or unlisted platform is named "other". Umeng as
     * declared returns "other", and "umeng" once enabled.
     */
    public static String getPlatformName(AnalyzePlatform type) {
        for (int i = 0; i < platformCount; i++) {
            if (isEnabledAt(i)) {
                if (platformAt(i) == type)
                    return nameAt(i);
            }
        }

        return "other";
    }

    /**
     * The index guards return neutral defaults; callers in this class only pass indexes below
     * platformCount.
     */
    private static AnalyzePlatform platformAt(int index) {
        if (index < 0 || index >= platformCount) {
            return AnalyzePlatform.Other;
        }
        return (AnalyzePlatform) platforms[index * fieldCount];
    }

    private static String nameAt(int index) {
        if (index < 0 || index >= platformCount) {
            return "other";
        }
        return (String) platforms[index * fieldCount + 1];
    }

    private static boolean isEnabledAt(int index) {
        if (index < 0 || index >= platformCount) {
            return false;
        }

        return (Boolean) platforms[index * fieldCount + 2];
    }
}
