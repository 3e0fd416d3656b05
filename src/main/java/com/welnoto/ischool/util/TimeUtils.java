/*
 * Formats, parses and shifts times by converting everything to milliseconds. All of it goes
 * through the private format and parse, each of which makes a new SimpleDateFormat in the default
 * locale and time zone. The second-based methods multiply by 1000 on the way in or divide by 1000
 * on the way out. Month math uses Calendar. Failures come back as -1 or the original text rather
 * than as exceptions.
 */
package com.welnoto.ischool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。名字带 Ischool 的方法和 string2Millis 使用服务端的秒级时间戳，millis2String 和 is7DaysLater 使用毫秒。
 */
public class TimeUtils {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String MONTH_PATTERN = "yyyy-MM";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604800000 ms; the L keeps the product in long.
     */
    private static final long SEVEN_DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** 秒级时间戳按 yyyy-MM-dd HH:mm:ss 格式化 */
    public static String millis2StringIschool(long seconds) {
        return millis2StringIschool(seconds, DEFAULT_PATTERN);
    }

    /** 秒级时间戳按 pattern 格式化 */
    public static String millis2StringIschool(long seconds, String pattern) {
        // Seconds become milliseconds here, e.g. 1 becomes 1000; passing millis would land far in
        // the future.
        return format(seconds * 1000, pattern);
    }

    /** 毫秒时间戳按 yyyy-MM-dd HH:mm:ss 格式化 */
    public static String millis2String(long millis) {
        return format(millis, DEFAULT_PATTERN);
    }

    /** yyyy-MM-dd HH:mm:ss 文字转秒级时间戳，无法解析返回 -1 */
    public static long string2Millis(String time) {
        return string2Millis(time, DEFAULT_PATTERN);
    }

    /** 按 pattern 解析的文字转秒级时间戳，无法解析返回 -1 */
    public static long string2Millis(String time, String pattern) {
        Date date = parse(time, pattern);
        // Dividing by 1000 drops the millis; -1 marks a failed parse.
        return date == null ? -1 : date.getTime() / 1000;
    }

    /** 秒级时间戳的日期 yyyy-MM-dd */
    public static String getStrDate(long seconds) {
        return millis2StringIschool(seconds, "yyyy-MM-dd");
    }

    /** 秒级时间戳的时刻 HH:mm */
    public static String getStrTime(long seconds) {
        return millis2StringIschool(seconds, "HH:mm");
    }

    /** 秒级时间戳的日期 yyyy-MM-dd */
    public static String getPayCostTime(long seconds) {
        return getStrDate(seconds);
    }

    /** 字符串形式的秒级时间戳的日期 yyyy-MM-dd；不是数字时原样返回 */
    public static String getPayCostTime(String seconds) {
        try {
            // trim lets " 1700000000 " parse; a non-number throws NumberFormatException and a null
            // throws NullPointerException, and both are caught below.
            return getPayCostTime(Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            // The input comes back unchanged, so a null stays null.
            return seconds;
        }
    }

    /** 某年某月（月份从 1 开始）的天数 */
    public static int getDayFromYear(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Starting from a blank calendar keeps no field of the current moment.
        c.clear();
        // Calendar months start at 0, hence month - 1; February of a leap year then gives 29.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "yyyy-MM" 的上一个月，无法解析时原样返回 */
    public static String getSpecifiedMonthBefore(String month) {
        return addMonth(month, -1);
    }

    /** "yyyy-MM" 的下一个月，无法解析时原样返回 */
    public static String getSpecifiedMonthAfter(String month) {
        return addMonth(month, 1);
    }

    /**
     * 发送时间校正：已过去的时间改为当前时间（保持原格式 yyyy-MM-dd HH:mm[:ss]），
     * 将来的时间和无法解析的文字原样返回。
     */
    public static String getCorrectTime(String time) {
        // The seconds pattern is tried first. Requiring an exact length match means a 19-char text
        // uses the seconds pattern and a 16-char text uses the minute one. parse ignores trailing
        // text, so without this the minute pattern would also accept a text with seconds. Texts of
        // other lengths come back unchanged.
        for (String pattern : new String[]{DEFAULT_PATTERN, MINUTE_PATTERN}) {
            if (time.length() != pattern.length()) {
                continue;
            }
            Date date = parse(time, pattern);
            if (date != null) {
                long now = System.currentTimeMillis();
                // A time equal to now counts as future and is kept; a past time is replaced by now
                // in the same pattern.
                return date.getTime() < now ? format(now, pattern) : time;
            }
        }
        return time;
    }

    /** 两个毫秒时间相隔是否已满 7 天 */
    public static boolean is7DaysLater(long lastMillis, long currentMillis) {
        // Exactly seven days already counts; if current is before last, the difference is negative
        // and the result is false.
        return currentMillis - lastMillis >= SEVEN_DAYS_MILLIS;
    }

    private static String addMonth(String month, int amount) {
        Date date = parse(month, MONTH_PATTERN);
        if (date == null) {
            return month;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // add carries into the year, so January minus one month gives December of the year before.
        c.add(Calendar.MONTH, amount);
        return format(c.getTimeInMillis(), MONTH_PATTERN);
    }

    private static String format(long millis, String pattern) {
        // Each call gets its own formatter, so calls from different threads share none.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            // The default formatter is lenient, so an out-of-range day such as 30 in a 28-day
            // month rolls into the next month instead of failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
