/*
 * Formats epoch times with a SimpleDateFormat pattern: milliseconds in UTC, or whole seconds in
 * the device's default time zone.
 */
package com.braritia.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateConverter {
    public static String getFormattedUtcDateFromLong(Long milliseconds, String formatter) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        SimpleDateFormat format = new SimpleDateFormat(formatter);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(cal.getTime());
    }

    // seconds since epoch
    public static String getFormattedDateFromInteger(Integer seconds, String formatter) {
        Calendar cal = Calendar.getInstance();
        // Multiplying by 1000L widens to long first; in int arithmetic a current epoch value times
        // 1000 would overflow.
        cal.setTimeInMillis(seconds * 1000L);
        // No time zone is set, unlike the millisecond variant, so labels follow the device
        // setting.
        SimpleDateFormat format = new SimpleDateFormat(formatter);

        return format.format(cal.getTime());
    }
}
