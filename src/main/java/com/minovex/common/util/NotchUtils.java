/*
 * Decides whether an Activity's screen has a notch and caches the answer in a static field shared
 * by all callers. On API 28 and up, the answer comes from the DisplayCutout in the decor view's
 * root window insets, which exist only once the view is attached. On older releases, a
 * vendor-specific probe is chosen from Build.MANUFACTURER or Build.BRAND, using reflection on
 * hidden system classes or a system feature query. Every probe turns a failure into false, and
 * hasNotch is the only public entry point.
 */
package com.minovex.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.debug.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 刘海屏检测。
 * 有两种方法进行判断，一是Android P官方新api进行判断，二是找出各个厂商进行判断。
 */
public class NotchUtils {
    /**
     * Null means no answer is stored yet. volatile makes a stored value visible to other threads,
     * but without locking two first calls may both run the check.
     */
    private static volatile Boolean notchCache;

    public static boolean hasNotch(Activity activity) {

        if (notchCache != null) {
            return notchCache;
        }
        // Checked before anything else because every later step goes through getWindow().
        if (activity.getWindow() == null) {
            throw new RuntimeException("Dead Activity " + activity.getClass().getSimpleName());
        }
        // A false result is cached too, except on API 28 and up while the decor view is not yet
        // attached, whose insets are null.
        boolean checkNotch = checkNotch(activity);
        if (Build.VERSION.SDK_INT < 28 || activity.getWindow().getDecorView().getRootWindowInsets() != null) {
            notchCache = checkNotch;
        }
        return checkNotch;
    }

    private static boolean checkNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {

            DisplayCutout displayCutout = getDisplayCutout(activity);
            // No insets yet and a screen without a cutout both give null here, and both count as
            // no notch.
            if (displayCutout == null) {
                return false;
            }
            List<Rect> pair = displayCutout.getBoundingRects();
            // One or more bounding rectangles means the display has a cutout.
            if (pair != null && pair.size() > 0) {
                return true;
            } else {
                return false;
            }

        } else {
            // Branches are tested in order and the first matching vendor string wins. The
            // manufacturer check accepts two capitalisations, and a device matching none of them
            // reports no notch.
            if (Build.MANUFACTURER.contains("xiaomi") || Build.MANUFACTURER.contains("Xiaomi")) {
                return checkXiaomiNotch(activity);
            } else if (Build.MANUFACTURER.contains("Huawei") || Build.MANUFACTURER.contains("huawei") || Build.BRAND.contains("HUAWEI")) {
                return checkHuaweiNotch(activity);
            } else if (Build.BRAND.contains("OPPO")) {
                return checkOppoNotch(activity);
            } else if (Build.BRAND.contains("VIVO")) {
                return checkVivoNotch(activity);
            } else {
                return false;
            }
        }
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the decor view is attached to a window.
        if (rootView != null && Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = rootView.getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout();
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    private static boolean checkXiaomiNotch(Activity activity) {

        // Stays 0 when any reflective step fails, so a failed lookup reads as no notch.
        int result = 0;
        try {
            ClassLoader cl = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            // Default returned by getInt when the property is not set.
            valueArgs[1] = 0;
            // getInt is static, so the receiver passed to invoke is ignored.
            result = (Integer) get.invoke(SystemProperties, valueArgs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Only a property value of exactly 1 counts as a notch.
        return result == 1;
    }

    private static boolean checkHuaweiNotch(Context activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A static call with no arguments. Its Boolean result is unboxed, and any failure is
            // logged and falls through to false.
            return (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.error("checkHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.error("checkHuawei NoSuchMethodException");
        } catch (Exception e) {
            Logger.error("checkHuawei Exception");
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    private static boolean checkVivoNotch(Context activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            // Integer.TYPE selects the overload that takes a primitive int.
            Method get = ftFeature.getMethod("isFeatureSupport", Integer.TYPE);
            return (Boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Logger.error("checkVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.error("checkVivo NoSuchMethodException");
        } catch (Exception e) {
            Logger.error("checkVivo Exception");
        }
        return false;
    }

    private static boolean checkOppoNotch(Context activity) {
        // The presence of this named system feature alone decides the result.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
