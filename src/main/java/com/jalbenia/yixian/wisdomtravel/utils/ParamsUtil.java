package com.jalbenia.yixian.wisdomtravel.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Display texts for durations, distances and dates. The date texts of the instance methods are
 * "" for a null time.
 */
public class ParamsUtil {
    private static ParamsUtil instance;

    public static synchronized ParamsUtil getInstance() {
        if (instance == null) {
            instance = new ParamsUtil();
        }
        return instance;
    }

    /** A duration in seconds, e.g. 4500 gives "1小时15分钟"; under a minute gives seconds. */
    public static String getTime(int seconds) {
        if (seconds < 60) {
            return seconds + "秒";
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        return (hours > 0 ? hours + "小时" : "") + (minutes > 0 ? minutes + "分钟" : "");
    }

    /** A distance in metres: below 1 km in metres, else in km with two decimals, e.g. "1.25公里". */
    public static String getTwoDecimal(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        return String.format(Locale.CHINA, "%.2f公里", meters / 1000.0);
    }

    /** "yyyy-MM-dd" as [year, month, day]. */
    public static List<Integer> getDateForString(String date) {
        List<Integer> parts = new ArrayList<>();
        for (String part : date.trim().split("-")) {
            parts.add(Integer.parseInt(part.trim()));
        }
        return parts;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm". */
    public String LongToDateStr(Long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** "yyyy-MM-dd". */
    public String LongToDateStrUtilDay(Long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** "yyyy年MM月dd日". */
    public String getTimeMarker(Long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    /** The days from start to end, e.g. "2019-05-01 至 2019-05-03". */
    public String timeSpan(Long start, Long end) {
        return LongToDateStrUtilDay(start) + " 至 " + LongToDateStrUtilDay(end);
    }

    private static String format(String pattern, Long millis) {
        return millis == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
