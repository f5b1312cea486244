package com.minovex.library.base;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The language code of the current locale, e.g. "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
