/*
 * Converts epoch-millisecond timestamps and Date values into display strings, numeric keys and
 * true/false calendar checks, using the device's default time zone and locale. Most methods build
 * a fresh SimpleDateFormat or Calendar on each call. The calendar checks compare fields of the
 * given time against a Calendar for the current moment, so their results depend on when they are
 * called. The relative formatters rely on the yesterday, today and same-year helpers to pick a
 * label. Separate methods turn chronometer text into seconds and millisecond durations into
 * "mm:ss". The class holds only static methods and two constants, so no state carries between
 * calls.
 */
package com.jalbenia.im.core.utils;

import android.widget.Chronometer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Every 24hrs are equal to 86400000ms
     */
    public final static long MILLIS_IN_DAY = 86400000;

    /**
     * Every 24hrs are equal to 86400s
     */
    public final static int SECONDS_IN_DAY = 86400;

    /**
     * The private constructor keeps the class from being instantiated, so callers use only the
     * static members.
     */
    private TimeUtils() {
    }

    /**
     * Formats the instant as 24-hour hours and minutes in the default time zone. Each call builds
     * its own formatter, so no SimpleDateFormat instance is shared between threads.
     */
    public static String getTime(long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String getTime(Date data) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(data);
    }

    /**
     * "MMMM" gives the full month name in the default locale, followed by a two-digit day, so the
     * text changes with the device language.
     */
    public static String getDate(long milliseconds) {
        return new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String getDate(Date data) {
        return new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(data);
    }

    /**
     * Turns the local calendar day into a number. For example, the 5th of March formats as "0503"
     * followed by the four-digit year, and parsing drops the leading zero. Times on the same local
     * day give equal values, but numeric order runs by day of month first, then month, then year.
     */
    public static long getDateAsHeaderId(long milliseconds) {
        return Long.parseLong(new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date(milliseconds)));
    }
    public static long getDateAsHeaderId(Date data) {
        return Long.parseLong(new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(data));
    }

    /**
     * Packs hour and minute into one number, e.g. 09:05 becomes "0905" and parses to 905, so
     * values order by time of day.
     */
    public static long getHHmm(Date data) {
        return Long.parseLong(new SimpleDateFormat("HHmm", Locale.getDefault()).format(data));
    }
    public static long getHHmm(long date) {
        return Long.parseLong(new SimpleDateFormat("HHmm", Locale.getDefault()).format(new Date(date)));
    }

    /**
     * 判断 nowDate 是否晚于 oldDate 的三天前;
     */
    public static boolean isLatestWeek(long nowDate, long oldDate) {
        Date nowDate1 = new Date(nowDate);
        Date nowDate2 = new Date(oldDate);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(nowDate2);
        // Calendar.add moves back three calendar days and keeps the wall-clock time, so across a
        // daylight-saving change the gap can differ from 3 × 24 hours.
        mCalendar.add(Calendar.DAY_OF_MONTH, -3);
        Date monday = mCalendar.getTime();
        long mondayTime = monday.getTime();
        long Time = nowDate1.getTime();
        // The test is strict: if nowDate equals exactly oldDate minus three days the result is
        // false, and any later instant gives true.
        if (mondayTime < Time) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a timestamp relative to now. An earlier year gives "yyyy-MM-dd HH:mm". The same or a
     * later year with a different month or day gives "MM-dd HH:mm". The same month and day gives
     * only "HH:mm". Each field below 10 gets a leading "0" appended by hand.
     */
    public static String formatDate(Date day) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(day);

        StringBuffer sbDate = new StringBuffer();
        if (mCalendar.get(Calendar.YEAR) < nowCalendar.get(Calendar.YEAR)) {
            sbDate.append(mCalendar.get(Calendar.YEAR));
            sbDate.append("-");
            if ((mCalendar.get(Calendar.MONTH) + 1) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.MONTH) + 1);
            sbDate.append("-");
            if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.DAY_OF_MONTH));
            sbDate.append(" ");
        } else {
            // The year is not compared in this branch, so a date in a later year that shares
            // today's month and day falls into the time-only case.
            if (mCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH) ||
                mCalendar.get(Calendar.DAY_OF_MONTH) != nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                if ((mCalendar.get(Calendar.MONTH) + 1) < 10) {
                    sbDate.append("0");
                }
                sbDate.append(mCalendar.get(Calendar.MONTH) + 1);
                sbDate.append("-");
                if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                    sbDate.append("0");
                }
                sbDate.append(mCalendar.get(Calendar.DAY_OF_MONTH));
                sbDate.append(" ");
            }
        }
        // Hour and minute are always appended, after any date prefix and its trailing space, e.g.
        // 7:04 becomes "07:04".
        if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sbDate.append("0");
        }
        sbDate.append(mCalendar.get(Calendar.HOUR_OF_DAY));
        sbDate.append(":");
        if (mCalendar.get(Calendar.MINUTE) < 10) {
            sbDate.append("0");
        }
        sbDate.append(mCalendar.get(Calendar.MINUTE));

        return sbDate.toString();
    }


    /**
     * Uses the same layout as formatDate for a millisecond value, except that yesterday's calendar
     * date is checked first. That case gets the prefix "昨天 " (yesterday) plus the time, even when
     * yesterday falls in the previous year.
     */
    public static String formatLongDate(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);

        StringBuffer sbDate = new StringBuffer();
        if (isYesterday(date)) {
            sbDate.append("昨天 ");
        } else if (mCalendar.get(Calendar.YEAR) < nowCalendar.get(Calendar.YEAR)) {
            sbDate.append(mCalendar.get(Calendar.YEAR));
            sbDate.append("-");
            if ((mCalendar.get(Calendar.MONTH) + 1) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.MONTH) + 1);
            sbDate.append("-");
            if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.DAY_OF_MONTH));
            sbDate.append(" ");
        } else {
            if (mCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH)
                || mCalendar.get(Calendar.DAY_OF_MONTH) != nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                if ((mCalendar.get(Calendar.MONTH) + 1) < 10) {
                    sbDate.append("0");
                }
                sbDate.append(mCalendar.get(Calendar.MONTH) + 1);
                sbDate.append("-");
                if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
                    sbDate.append("0");
                }
                sbDate.append(mCalendar.get(Calendar.DAY_OF_MONTH));
                sbDate.append(" ");
            }
        }
        if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sbDate.append("0");
        }
        sbDate.append(mCalendar.get(Calendar.HOUR_OF_DAY));
        sbDate.append(":");
        if (mCalendar.get(Calendar.MINUTE) < 10) {
            sbDate.append("0");
        }
        sbDate.append(mCalendar.get(Calendar.MINUTE));

        return sbDate.toString();
    }

    /**
     * Picks one of two shapes. For a month and day other than today's, it writes the unpadded
     * month and day with the 月 and 日 suffixes, e.g. March 5 becomes "3月5日". Otherwise it writes
     * only a zero-padded "HH:mm". The year is not checked, so the same month and day in another
     * year is shown as a time.
     */
    public static String formatDialogDate(Date day) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(day);

        StringBuffer sbDate = new StringBuffer();

        //判断是否是今天日期
        if (mCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH) ||
            mCalendar.get(Calendar.DAY_OF_MONTH) != nowCalendar.get(Calendar.DAY_OF_MONTH)) {

            sbDate.append(mCalendar.get(Calendar.MONTH) + 1);
            sbDate.append("月");
            sbDate.append(mCalendar.get(Calendar.DAY_OF_MONTH));
            sbDate.append("日");
        } else {
            if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.HOUR_OF_DAY));
            sbDate.append(":");
            if (mCalendar.get(Calendar.MINUTE) < 10) {
                sbDate.append("0");
            }
            sbDate.append(mCalendar.get(Calendar.MINUTE));
        }
        return sbDate.toString();
    }


    /**
     * Moves the given time forward one calendar day and checks whether that lands on today's year,
     * month and day. Calendar handles the rollover, so December 31 counts as yesterday on January
     * 1 of the next year.
     */
    public static boolean isYesterday(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        mCalendar.add(Calendar.DATE, 1);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
            && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
            && mCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * Date overload with the same rule as the millisecond version.
     */
    public static boolean isYesterday(Date date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        mCalendar.add(Calendar.DATE, 1);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
            && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
            && mCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * Compares only the calendar year of the time with the current year, both in the default time
     * zone.
     */
    private static boolean isSameYear(long date) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        if (nowCalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    private static boolean isSameYear(Date date) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        if (nowCalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses a relative label by testing in order. Under one minute gives "刚刚" (just now); this
     * includes any future time, since a negative interval divides to a value below 1. A time on
     * yesterday's date gives "昨天". Under one hour gives whole minutes with "分钟前" (minutes ago).
     * Under 24 hours gives "HH:mm". Older times give "MM-dd" in the current year, or "yyyy-MM-dd"
     * otherwise.
     */
    public static String formatDialogLongDate(long date) {
        long nowTime  = System.currentTimeMillis();
        long interval = nowTime - date;
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        StringBuffer sbDate = new StringBuffer();
        if(interval / (60 * 1000) < 1){
            sbDate.append("刚刚");
            return sbDate.toString();
        }else if (isYesterday(date)) {
            sbDate.append("昨天");
            return sbDate.toString();
        }else if(interval / (60 * 60 * 1000) < 1){
            // The cast applies to interval before the divisions; interval is under one hour here,
            // so it fits in an int. For example, 150000 ms gives 150 seconds, then 2, so "2分钟前".
            sbDate.append((int)interval/1000/60);
            sbDate.append("分钟前");
        }else if (interval / (24 * 60 * 60 * 1000) < 1){
            // Reached for times less than 24 hours old that are not on yesterday's date, which
            // leaves times from earlier today. These formatters take the default locale.
            sbDate.append(new SimpleDateFormat("HH:mm").format(new Date(date)));
        }else {
           if(isSameYear(date)){
               sbDate.append(new SimpleDateFormat("MM-dd").format(new Date(date)));
           }else {
               sbDate.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
           }
        }
        return sbDate.toString();
    }
    /**
     * Always formats as "MM-dd HH:mm", however long ago the time was.
     */
    public static String formatMessageLongDate(long date) {
        long nowTime  = System.currentTimeMillis();
        long interval = nowTime - date;
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        StringBuffer sbDate = new StringBuffer();
        sbDate.append(new SimpleDateFormat("MM-dd HH:mm").format(new Date(date)));
        return sbDate.toString();
    }
    /**
     * Gives "HH:mm" for a time on today's date, "MM-dd" for another day this year, and
     * "yyyy-MM-dd" for other years, using isToday and isSameYear.
     */
    public static String formatCollectionLongDate(long date) {
        long nowTime  = System.currentTimeMillis();
        long interval = nowTime - date;
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        StringBuffer sbDate = new StringBuffer();
        if(isToday(date)){
            sbDate.append(new SimpleDateFormat("HH:mm").format(new Date(date)));
        }else {
            if(isSameYear(date)){
                sbDate.append(new SimpleDateFormat("MM-dd").format(new Date(date)));
            }else {
                sbDate.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
            }
        }
        return sbDate.toString();
    }
    /**
     * Always formats the full "yyyy-MM-dd" date, with no time of day.
     */
    public static String formatMergeMessageLongDate(long date) {
        long nowTime  = System.currentTimeMillis();
        long interval = nowTime - date;
        Calendar nowCalendar = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        StringBuffer sbDate = new StringBuffer();
        sbDate.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        return sbDate.toString();
    }


    /**
     * Follows the same order of checks as formatDialogLongDate, for a Date. Here nowTime holds the
     * given date's milliseconds, not the current time, and the "HH:mm" and date patterns format
     * that value. A null date throws at getTime.
     */
    public static String formatDialogDateNew(Date date) {
        long nowTime  = date.getTime();
        long interval = System.currentTimeMillis() - nowTime;
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        StringBuffer sbDate = new StringBuffer();
        if(interval / (60 * 1000) < 1){
            sbDate.append("刚刚");
            return sbDate.toString();
        }else if (isYesterday(date)) {
            sbDate.append("昨天");
            return sbDate.toString();
        }else if(interval / (60 * 60 * 1000) < 1){
            sbDate.append((int)interval/1000/60);
            sbDate.append("分钟前");
        }else if (interval / (24 * 60 * 60 * 1000) < 1){
            sbDate.append(new SimpleDateFormat("HH:mm").format(new Date(nowTime)));
        }else {
            if(isSameYear(date)){
                sbDate.append(new SimpleDateFormat("MM-dd").format(new Date(nowTime)));
            }else {
                sbDate.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowTime)));
            }
        }
        return sbDate.toString();
    }


    /**
     * Converts chronometer text into a count of seconds, returned as a String and chosen by text
     * length. Seven characters are read as "H:MM:SS", e.g. "1:02:03" gives 3600 + 120 + 3 =
     * "3723". Five characters are read as "MM:SS", e.g. "02:03" gives "123". Any other length,
     * such as "10:02:03", gives "0".
     */
    public static String getChronometerSeconds(Chronometer chronometer) {

        String time = chronometer.getText().toString();
        String[] timeList = new String[3];
        int mm, hh, ss;
        String totalSeconds;
        if (time.length() == 7) {
            timeList = time.split(":");
            hh = Integer.parseInt(timeList[0]) * 60 * 60;
            mm = Integer.parseInt(timeList[1]) * 60;
            ss = Integer.parseInt(timeList[2]);
            totalSeconds = String.valueOf(hh + mm + ss);
        } else if (time.length() == 5) {
            timeList = time.split(":");
            mm = Integer.parseInt(timeList[0]) * 60;
            ss = Integer.parseInt(timeList[1]);
            totalSeconds = String.valueOf(mm + ss);
        } else {
            totalSeconds = String.valueOf(0);
        }

        return totalSeconds;
    }

    /**
     * @return 是否是同一天的
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        // The difference must lie within one day in either direction before the local day indexes
        // are compared. For example, two times 23 hours apart pass the first test, and the index
        // test then decides whether a local midnight lies between them.
        final long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY
               && interval > -1L * MILLIS_IN_DAY
               && getDayIndex(ms1) == getDayIndex(ms2);
    }

    private static long getDayIndex(final long ms) {
        // Adding the default zone's offset at that instant, daylight saving included, shifts UTC
        // milliseconds to local wall-clock milliseconds. Dividing by a day's length then numbers
        // local calendar days.
        return (ms + TimeZone.getDefault().getOffset(ms)) / MILLIS_IN_DAY;
    }

    /**
     * Durations above 1000 ms go to timeParseMinute. For 1000 ms or less, minute is 0 and the
     * seconds are rounded, e.g. 600 ms gives "00:01" and 400 ms gives "00:00".
     */
    public static String timeParse(long duration) {
        String time = "";
        if (duration > 1000) {
            time = timeParseMinute(duration);
        } else {
            long minute = duration / 60000;
            long seconds = Math.round((duration % 60000) / 1000.00f);


            String strMinute = null;
            String strSeconds = null;
            if (minute < 10) {
                strMinute = "0" + minute;
            } else {
                strMinute = minute + "";
            }
            strMinute = strMinute + ":";
            if (seconds < 10) {
                strSeconds = "0" + seconds;
            } else {
                strSeconds = seconds + "";
            }
            time = time + strMinute + strSeconds;
        }
        return time;
    }

    /**
     * Minutes are total minutes and are not wrapped at 60, e.g. 3725000 ms gives "62:05". Seconds
     * are truncated rather than rounded. If formatting throws, the result is "0:00".
     */
    public static String timeParseMinute(long duration) {
        String time = "";
        try {
            time = String.format(Locale.getDefault(), "%02d:%02d", duration / 60000, duration / 1000 % 60);
        } catch (Exception e) {
            e.printStackTrace();
            time = "0:00";
        }
        return time;
    }

    /**
     * Returns today's date shifted by minus days as "yyyy-MM-dd"; a negative value moves back.
     */
    public static String getOldDate(int minus) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);// 把当前时间赋给日历
        // The Calendar from getInstance is lenient, so a day-of-month outside the current month
        // rolls over. For example, day 2 with minus of -5 lands near the end of the previous
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + minus); //按 minus 天偏移

        Date date2 = null;
        try {
            // Formatting and then parsing drops the time of day before the final format.
            date2 = format.parse(format.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String after3Day = format.format(date2);
        return after3Day;
    }

    /**
     * Compares the time's year, month and day with now; adding 0 days leaves the calendar
     * unchanged.
     */
    public static boolean isToday(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        mCalendar.add(Calendar.DATE, 0);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
            && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
            && mCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }


    /**
     * Moves the time forward 7 calendar days. The result is true only if that lands in the current
     * year and month, on or after today's day of month. For example, a time 3 days ago moves to 4
     * days ahead and passes only if that is still in this month.
     */
    public static boolean isThreedaysAgo(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        mCalendar.add(Calendar.DATE, 7);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
            && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
            && mCalendar.get(Calendar.DAY_OF_MONTH) >= nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * Same test with a 30-day shift: true when the date plus 30 days falls in the current year and
     * month, on or after today's day.
     */
    public static boolean isWeekAgo(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        mCalendar.add(Calendar.DATE, 30);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
            && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
            && mCalendar.get(Calendar.DAY_OF_MONTH) >= nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }
    /**
     * Steps now back 30 days, then to the first of that month. The result is true when the date
     * falls in that year and month; every day is at least 1, so the day test always holds once
     * year and month match.
     */
    public static boolean isMonthAgo(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        nowCalendar.add(Calendar.DATE, -30);
        nowCalendar.set(Calendar.DAY_OF_MONTH, 1);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
                && mCalendar.get(Calendar.DAY_OF_MONTH) >= nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * True when date is in the same calendar year and month as one calendar month before now.
     */
    public static boolean lastMonth(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        // Calendar.add clamps the day when needed, so March 31 becomes the last day of February,
        // and rolls the year back in January. Only year and month are compared afterwards.
        nowCalendar.add(Calendar.MONTH, -1);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the previous month as a 1-based number derived from the 0-based Calendar.MONTH. In
     * January (0) it gives 12, and in June (5) it gives 5, which is May.
     */
    public static int getlastMonth() {
        Calendar nowCalendar = Calendar.getInstance();
        if (nowCalendar.get(Calendar.MONTH) <= 0 ) {
            return (nowCalendar.get(Calendar.MONTH) + 12);
        }
        return nowCalendar.get(Calendar.MONTH);
    }

    /**
     * Returns the month two back as a 1-based number. January (0) gives 11 and February (1) gives
     * 12, i.e. November and December. From March (2) on it gives MONTH - 1, so March gives 1.
     */
    public static int getlastTwoMonth() {
        Calendar nowCalendar = Calendar.getInstance();

        if ((nowCalendar.get(Calendar.MONTH) - 1) <= 0 ) {
            return (nowCalendar.get(Calendar.MONTH) + 11);
        }
        return (nowCalendar.get(Calendar.MONTH) - 1);
    }

    public static boolean lastTwoMonth(long date) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        // Moving to the 1st before subtracting two months means the step never has to clamp a day.
        // In January the result is November of the previous year, and only year and month are
        // compared.
        nowCalendar.set(Calendar.DAY_OF_MONTH, 1);
        nowCalendar.add(Calendar.MONTH, -2);

        if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
            return true;
        }

        return false;
    }
}
