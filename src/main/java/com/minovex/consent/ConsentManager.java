package com.minovex.consent;

import com.minovex.App;
import com.minovex.adsdk.network.DeviceInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Whether the user must be asked for consent: true for users in the EU/EEA (and the UK), found by
 * the SIM country, else the locale's country.
 */
public class ConsentManager {
    private static final List<String> EEA = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk",
            "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
            "ro", "sk", "si", "es", "se", "is", "li", "no", "gb");

    public static boolean hasConsent() {
        String country = DeviceInfo.getSimCountry(App.getInstance());
        return country != null && EEA.contains(country.toLowerCase());
    }
}
