/*
 * Static helpers around the Google Mobile Ads SDK: an MD5-derived device id, a manifest app-id
 * check, a count of threads named AdWorker against a fixed limit, and text for request error
 * codes.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AdMobUtils {

    // Returns an MD5 hash of the android ID.
    public static String getHashedAndroidId(Context context) {
        String value = android.provider.Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A missing or empty ID gives an empty string, as does a digest failure below.
        if (TextUtils.isEmpty(value))
        {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, which drops
            // leading zero bytes. %032X pads the result back to 32 uppercase hex digits, so a
            // digest starting 0x0A prints as 0A rather than A.
            return String.format(Locale.US, "%032X", new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException | ArithmeticException e) {
        }
        return "";
    }

    public static boolean hasAdMobAppId(Context context){
        // Gets app id from the manifest metadata.
        ApplicationInfo info = getApplicationInfo(context);
        if (info == null || info.metaData == null)
            return false;
        String appId = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
        // True only when the key is present with a non-empty value; a missing package or absent
        // meta-data also gives false.
        boolean result= (appId != null && appId.length() > 0);
        return result;
    }

    private static ApplicationInfo getApplicationInfo(Context context){
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    public static int countAdWorkerThreads(){
        // Walk up to the root thread group.
        ThreadGroup current = Thread.currentThread().getThreadGroup();
        ThreadGroup group = current;
        // The loop ends with group at the root, the topmost group with no parent; group is null
        // only if the current thread reports no group.
        while(current!=null){
            group = current;
            current = current.getParent();
        }
        if(group==null)
            return 0;

        // activeCount is only an estimate, and enumerate silently drops threads that do not fit,
        // so the array gets twice the room. enumerate also walks all subgroups and fills only the
        // first count slots.
        Thread[] tarray = new Thread[group.activeCount()*2];
        int count = group.enumerate(tarray);
        Thread[] new_array = new Thread[count];
        System.arraycopy(tarray,0,new_array,0,count);
        count=0;
        for (Thread item:new_array){
            if(item.getName().indexOf("AdWorker")>=0)
                count++;
        }
        return count;
    }

    public static boolean checkThreadLimit(IntHolder countHolder){
        int count = countAdWorkerThreads();
        if(countHolder!=null){
            countHolder.value=count;
        }
        // Fewer than 60 matching threads passes: a count of 59 gives true, and 60 gives false.
        return count < 60;
    }

    public static String getErrorMessage(int error){
        // Codes other than the four listed return an empty string.
        String err = "";
        switch (error) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                err = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                err = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                err = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                err = "No fill";
                break;
        }
        return err;
    }
}
