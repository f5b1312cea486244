/*
 * Returns today's date in the default time zone as eight digits, year then month then day;
 * Locale.US keeps the digits ASCII.
 */
package com.minovex.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {
    public static String getDateString() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return dataFormat.format(c.getTime());
    }
}
