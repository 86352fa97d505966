/*
 * Dates of the SDKs. The pay config gives a channel's maintenance window as local times
 * "yyyy-MM-dd HH:mm:ss"; a time that does not parse counts as no bound.
 */
package cn.m4399.recharge.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    private static long parse(String time, long def) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return def;
        }
    }

    /**
     * Whether now lies between the two times, both included.
     */
    public static boolean isBetween(String start, String end) {
        long now = System.currentTimeMillis();
        return parse(start, Long.MIN_VALUE) <= now && now <= parse(end, Long.MAX_VALUE);
    }

    /**
     * Whether the time has been reached: now is at or after it.
     */
    public static boolean isAfterNow(String time) {
        return System.currentTimeMillis() >= parse(time, Long.MAX_VALUE);
    }

    public static long getTodayStartMillis() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    public static String formatDate(int epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(epochSeconds * 1000L));
    }
}
