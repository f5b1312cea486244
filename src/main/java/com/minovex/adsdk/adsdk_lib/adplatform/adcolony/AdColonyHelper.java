/*
 * Starts the AdColony SDK for an app id and its zones, and registers a custom-message listener for
 * the configuration-completed message type.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyCustomMessage;
import com.adcolony.sdk.AdColonyCustomMessageListener;

public class AdColonyHelper {

    public static boolean configure(Activity activity, String appId,String ...zoneIds){
        // Without an activity nothing is configured and false is returned; otherwise it returns
        // true once both calls return.
        if(activity==null)
            return false;
        AdColony.configure(activity,appId,zoneIds);
        AdColony.addCustomMessageListener(new AdColonyCustomMessageListener() {
            @Override
            public void onAdColonyCustomMessage(AdColonyCustomMessage message) {
            }
            }, "AdColony.on_configuration_completed");
        return true;
    }
}
