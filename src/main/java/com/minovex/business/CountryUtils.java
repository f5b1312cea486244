/*
 * Holds constant keys and tags, and a country lookup based on the device's default locale.
 */
package com.minovex.business;

import android.text.TextUtils;

import java.util.Locale;

public class CountryUtils {

    public static final String KEY_PRIMARY = null;
    public static final String KEY_SECONDARY = null;
    public static final String KEY_TERTIARY = null;
    public static final String KEY_QUATERNARY = null;
    public static final String[] TAGS = {"bonus", "coloring"};

    /**
     * Returns the default locale's country code, using US when the code is empty or equals CN in
     * any letter case; for example a fr_FR locale yields FR and a zh_CN locale yields US.
     */
    public static String getCountry2() {
        String label = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(label)) {
            label = "US";
        } else {
            final String country = label;
            if("CN".equalsIgnoreCase(country)) {
                label = "US";
            }
        }
        return label;
    }
}
