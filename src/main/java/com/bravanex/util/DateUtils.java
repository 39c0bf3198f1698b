package com.bravanex.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the model: dates are compared by day, at a fixed hour of that day.
 */
public class DateUtils {

    /**
     * The same day at midnight, with the time of day dropped.
     */
    public static Date normalizeDate(Date date) {
        return normalizeDate(date, 0);
    }

    /**
     * The same day at the given hour, with minutes, seconds and milliseconds dropped.
     */
    public static Date normalizeDate(Date date, int hour) {
        // Calendar.getInstance uses the default time zone, so day boundaries follow the device's
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // HOUR_OF_DAY counts 0 to 23, so 13 means one in the afternoon.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
