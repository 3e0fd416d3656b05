package com.welnoto.ischool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表中最后一条消息的时间文字：今天显示 HH:mm，昨天显示"昨天"，今年显示 MM-dd，更早显示 yyyy-MM-dd。
 */
public class DateTimeUtil {

    /** 服务号消息，秒级时间戳 */
    public static String getLastServiceMessageDate(long seconds) {
        // Seconds are turned into milliseconds here, so 1 becomes 1000.
        return getLastTalkMessageDate(seconds * 1000);
    }

    /** 聊天消息，毫秒时间戳 */
    public static String getLastTalkMessageDate(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        String pattern;
        if (sameDay(time, today)) {
            pattern = "HH:mm";
        } else {
            Calendar yesterday = Calendar.getInstance();
            // Going back one day crosses the year boundary correctly: on Jan 1 this gives Dec 31
            // of the year before, and sameDay compares the year as well.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(time, yesterday)) {
                return "昨天";
            }
            pattern = time.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Same calendar day in the default time zone, judged by year and day of year.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
