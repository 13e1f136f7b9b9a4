/*
 * Formats chat message times and durations and builds local-time ranges as TimeInfo start and end
 * millis. formatMessageTime chooses its format by testing the timestamp against today's and
 * yesterday's ranges, rebuilt from Calendar.getInstance on each call. Day ranges run from
 * 00:00:00.000 to 23:59:59.999 in the default time zone.
 */
package com.welretra.radella.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.hyphenate.util.TimeInfo;
import com.welretra.radella.im.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 30 seconds, compared strictly in isWithinTolerance.
     */
    private static final long TOLERANCE_MS = 30000;

    /**
     * Today gives "HH:mm", such as 14:05; yesterday gives the localized im_yesterday string with
     * that time filled in; anything else, including future times, gives month, day and a 12-hour
     * time. Both range tests exclude their ends, so a message stamped exactly 00:00:00.000 today
     * falls through to the long form.
     */
    public static String formatMessageTime(Context context, Date date) {
        long timestamp = date.getTime();
        String pattern;
        if (isWithinToday(timestamp)) {
            pattern = "HH:mm";
        } else if (isWithinYesterday(timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String formattedTime = sdf.format(date);
            return context.getString(R.string.im_yesterday, formattedTime);
        } else {
            pattern = "MMM dd hh:mm aa";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    @SuppressLint("DefaultLocale")
    public static String formatMinutes(int minutes) {
        int hour, minute;
        hour = minutes / 60;
        minute = minutes % 60;

        return String.format("%02d:%02d", hour, minute);
    }

    @SuppressLint("DefaultLocale")
    public static String formatMillis(int millis) {
        int second, minute, hour = 0;
        minute = (millis / 1000) / 60;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = (millis / 1000) % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    private static boolean isWithinToday(long timestamp) {
        TimeInfo time = getTodayRange();
        return timestamp > time.getStartTime() && timestamp < time.getEndTime();
    }

    private static boolean isWithinYesterday(long timestamp) {
        TimeInfo time = getYesterdayRange();
        return timestamp > time.getStartTime() && timestamp < time.getEndTime();
    }

    public static TimeInfo getTodayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * The end is the current moment, not the end of the month.
     */
    public static TimeInfo getThisMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * add(MONTH, -1) clamps the day, so the 31st can step back into a shorter month, and the day
     * is then reset to 1 anyway.
     */
    public static TimeInfo getLastMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // roll on DATE wraps from day 1 to that month's last day (28 to 31) without changing the
        // month, giving the previous month's last day at 23:59:59.999.
        calendar.roll(Calendar.DATE, -1);
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    public static TimeInfo getYesterdayRange() {
        Calendar calendar = Calendar.getInstance();
        // add moves across month and year boundaries, so on the 1st this lands on the previous
        // month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    public static TimeInfo getDayBeforeYesterdayRange() {
        Calendar calendar = Calendar.getInstance();
        // Same as yesterday's range, two days back.
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * Epoch milliseconds as a decimal string.
     */
    public static String nowAsString() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * The absolute difference must be under the limit: 29999 apart is true, 30000 apart is false,
     * and the order of a and b does not matter.
     */
    public static boolean isWithinTolerance(long a, long b) {
        long margin = a - b;
        if (margin < 0) {
            margin = -margin;
        }
        return margin < TOLERANCE_MS;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String data, String format) {
        DateFormat sdf;
        sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }



}
