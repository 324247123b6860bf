/*
 * Turns a timestamp into a short relative or absolute Chinese label by comparing it with the
 * current time and with the start of today on the device's clock.
 */
package com.lanterix.qst.qianping.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in lists: 刚刚, x分钟前, today's time, 昨天, this year's date, or the full date.
 */
public class TimeUtil {

    //timeStamp 为秒
    public static String getChatTimeStr(long timeStamp) {
        return formatDisplayTime(timeStamp * 1000L, null);
    }

    //time 为毫秒；pattern 为较早日期的格式，null 时用 yyyy-MM-dd
    public static String formatDisplayTime(long time, String pattern) {
        // A time in the future gives a negative diff, so it also shows as 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division rounds down: a diff of 150,000 ms gives 2分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Local midnight of today, which separates the "today" and "yesterday" cases.
        long todayStart = today.getTimeInMillis();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String format;
        if (time >= todayStart) {
            format = "HH:mm";
        } else if (time >= todayStart - 24 * 60 * 60 * 1000L) {
            format = "昨天 HH:mm";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            format = "MM-dd HH:mm";
        } else {
            format = pattern != null ? pattern : "yyyy-MM-dd";
        }
        // A new formatter is built on each call, and its fields are formatted in the device's
        // default time zone.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }
}
