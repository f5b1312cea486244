/*
 * Callbacks that receive the AppsFlyer install-conversion and app-open attribution results, or
 * their error messages, as forwarded by AppsflyAdapter.
 */
package com.minovex.common.analyze;

import java.util.Map;

public interface AppsflyListener {
    void onConversionDataSuccess(Map<String, String> data);

    void onConversionDataFail(String error);

    void onAppOpenAttributionFail(String error);

    void onAppOpenAttribution(Map<String, String> data);

}
