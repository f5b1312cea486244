/*
 * Answers only from the ConnectivityManager's active network, so any other network that is
 * connected does not count.
 */
package com.minovex.library.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The three names ask the same: whether the active network is connected (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both give false rather
        // than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting or suspended.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }

    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
}
