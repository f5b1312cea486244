package com.minovex.library.base;

import java.util.Calendar;

public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from one local date to the other, ignoring the time of day; negative when to is
     * earlier.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) (dayNumber(to) - dayNumber(from));
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return dayNumber(a) == dayNumber(b);
    }

    public static boolean isToday(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return isSameDay(then, Calendar.getInstance());
    }

    private static long dayNumber(Calendar c) {
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return local >= 0 ? local / DAY_MILLIS : (local - DAY_MILLIS + 1) / DAY_MILLIS;
    }
}
