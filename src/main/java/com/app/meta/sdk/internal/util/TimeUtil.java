/*
 * Time helpers in the device's time zone: formatting, and rounding a time to whole hours or to the
 * start of its day.
 */
package com.app.meta.sdk.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final long HOUR = 60 * 60 * 1000;

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The start of the hour the time falls in; 10:25 gives 10:00.
     */
    public static long toStartTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The end of the hour the time falls in; 10:25 gives 11:00.
     */
    public static long toEndTime(long time) {
        return toStartTime(time) + HOUR;
    }

    /**
     * The start (00:00) of the day the time falls in.
     */
    public static long normalizeTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toStartTime(time));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }
}
