package com.welnoto.ischool.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between text, numbers and dates. Dates are read and written in the device's time
 * zone.
 */
public class Convert {
    /**
     * Patterns tried in turn when reading a date; longer ones first, since a shorter pattern also
     * matches the start of a longer text.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Reads a date such as "2019-05-01", "2019-5-1" or "2019-05-01 08:30:00"; null when the text
     * is none of these.
     */
    public static Date toDate(String value) {
        if (value == null) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                // A new formatter per call, since SimpleDateFormat is not thread-safe. It is
                // lenient, so "2019-5-1" parses. parse stops at the end of the match, so trailing
                // text is ignored.
                return new SimpleDateFormat(pattern, Locale.US).parse(value.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * The calendar date of a time in milliseconds, as "yyyy-MM-dd"; equal strings mean the same
     * day.
     */
    public static String toDate(long millis) {
        // The device's zone decides the day: the same millis can give different strings on devices
        // in different zones.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * The time of day of a time in milliseconds, as "HH:mm".
     */
    public static String toTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * The same time of day, one calendar day earlier.
     */
    public static Date getPrevDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls month and year, so March 1 gives the last day of February. The
        // wall-clock time is kept across a daylight-saving change, making the gap 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * A Unix timestamp in seconds as a Date.
     */
    public static Date unixTimestampToDate(long seconds) {
        // Multiplied as long so large timestamps do not overflow int: 90 gives 90000 ms after the
        // epoch.
        return new Date(seconds * 1000L);
    }

    /**
     * Whole and decimal numbers are read ("12" and "12.7" give 12); anything else gives 0.
     */
    public static int toInt(String value) {
        return (int) toLong(value);
    }

    /**
     * Whole and decimal numbers are read (a decimal is cut to its whole part); anything else,
     * including null, gives 0.
     */
    public static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        // Trimmed because Long.parseLong rejects surrounding spaces.
        String text = value.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // Also reads exponents ("1e3" gives 1000). The cast drops the fraction toward
                // zero, so "-2.9" gives -2. "NaN" gives 0, and out-of-range values stop at
                // Long.MIN_VALUE or MAX_VALUE.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
