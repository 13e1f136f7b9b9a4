/*
 * Formats and parses timestamps and date strings for display, mostly in the locale of the current
 * resource configuration. The two relative-time methods turn an epoch-millisecond value into "just
 * now", minutes, hours or days ago, and fall back to formatWithPattern with yyyy-MM-dd once a week
 * has passed. One of them swaps in fixed Arabic strings when the saved language is Arabic. The
 * parsing helpers report bad input through a sentinel value (-1, false or the unchanged input) and
 * a printed stack trace instead of throwing.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.text.TextUtils;

import app.locale.LocaleManager;

import com.welretra.radella.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * These pattern fields are public and not final, so reassigning one changes the output of
     * every method below that reads it.
     */
    public static String timeFormat = "HH:mm";
    public static String dateFormat = "yyyy-MM-dd";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";
    public static String isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String dotDateFormat = "yyyy.MM.dd";

    /**
     * True only when the language saved by LocaleManager matches LocaleManager.ARABIC; this
     * selects the hard-coded Arabic texts in formatRelativeTimeLocalized over string resources.
     */
    private static boolean isRtl(Context context){
      return   LocaleManager.getSavedLanguage(context) == LocaleManager.ARABIC;
    }

    /**
     * Treats the string as epoch milliseconds and formats it as yyyy.MM.dd; null or empty input
     * returns null, while a non-numeric string throws NumberFormatException from Long.valueOf.
     */
    public static String formatTimestamp(Context context, String timestampEnd) {
        if (TextUtils.isEmpty(timestampEnd)) {
            return null;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        long val = Long.valueOf(timestampEnd);
        Date end = new Date(val);
        return new SimpleDateFormat(dotDateFormat, locale).format(end);
    }

    /**
     * Sorts the age of time into buckets by whole seconds: under a minute is just now, then
     * minutes, hours and up to six days, each count truncated by integer division. For example, a
     * time 7,500 seconds ago falls in the hour bucket and shows 2 (7500 / 3600). A zero time gets
     * the long-ago text, and future times (diff below zero) also read as just now.
     */
    public static String formatRelativeTimeLocalized(Context context, long time) {
        if (time == 0) {
            if(isRtl(context)){
                return "منذ زمن بعيد";
            }else{
                return context.getString(R.string.long_long_ago);
            }


        }
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.DATE);
        // Now minus time in milliseconds, truncated to whole seconds below, so 59,999 ms becomes
        // 59 and still counts as just now.
        long diff = calendar.getTimeInMillis() - time;
        // seconds
        diff = diff / 1000;
        StringBuffer format = new StringBuffer();

        Locale locale = context.getResources().getConfiguration().locale;
        if (diff <= 0) {
            if(isRtl(context)){
                return format.append("الآن").toString();
            }else{
                return format.append(context.getString(R.string.just_now)).toString();
            }

        } else if (diff > 0 && diff < 60) {
            if(isRtl(context)){
                return format.append("الآن").toString();
            }else{
                return format.append(context.getString(R.string.just_now)).toString();
            }
        } else if (diff >= 60 && diff < 3600) {
            if(isRtl(context)){
                // The Arabic branches call String.format without a locale, so the number uses the
                // default format locale rather than the configuration locale.
                return format.append(String.format("قبل %d دقيقة", diff / 60)).toString();
            }else {
                return format.append(String.format(locale, context.getString(R.string.mint_ago), (diff / 60))).toString();
            }
        } else if (diff >= 3600 && diff < (60 * 60 * 24)) {
            if(isRtl(context)){
                return format.append(String.format("قبل %d ساعة", diff / 3600)).toString();
            }else{
                return format.append(String.format(locale, context.getString(R.string.hr_ago), (diff / 3600))).toString();
            }

        } else if (diff >= 3600 * 24 && diff < 3600 * 24 * 7) {
            // The int cast cannot overflow here because diff is below 604,800 seconds; a time
            // three days old gives 259200 / 86400 = 3.
            int days = (int) (diff / (3600 * 24));
            if(isRtl(context)){

                return format.append(String.format("قبل %d يوم", days)).toString();
            }else {

                return format.append(String.format(locale, context.getString(R.string.day_ago), days)).toString();
            }



        } else if (diff >= 3600 * 24 * 7) {
            // From one week on, the absolute date is shown as yyyy-MM-dd; formatWithPattern does
            // not return null here because time is nonzero.
            return formatWithPattern(context, dateFormat, time);
        } else {
            return formatWithPattern(context, dateFormat, time);
        }
    }

    /**
     * Parses both bounds as yyyy-MM-dd HH:mm:ss in the US locale and checks that now lies strictly
     * between them; if either string fails to parse, the result is false.
     */
    public static boolean isInRange(String timestampStart, String timestampEnd) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date start = formatter.parse(timestampStart);
            Date end = formatter.parse(timestampEnd);
            Date now = new Date();
            return now.after(start) && now.before(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the epoch milliseconds of s parsed with pattern in the configuration locale, or -1
     * when parsing fails.
     */
    public static long parseTimeMillis(Context context, String pattern, String s) {
        long time = -1;
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        try {
            Date date = formatter.parse(s);
            if (date != null) {
                time = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Takes a boxed Long so callers can pass null; both null and 0 return null rather than a
     * formatted epoch date.
     */
    public static String formatWithPattern(Context context, String targetPattern, Long timestamp) {
        if (timestamp == null || timestamp == 0) {
            return null;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(targetPattern, locale).format(new Date(timestamp));
    }

    /**
     * Maps the age of times to one of four resource labels: under an hour, under a day, under two
     * days, and everything else. The last label also covers times that are now or in the future
     * (diff of zero or less).
     */
    public static String formatRelativeDay(Context context, long times) {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.DATE);
        long diff = calendar.getTimeInMillis() - times;
        // seconds
        diff = diff / 1000;

        if (diff > 0 && diff < (60 * 60)) {
            return context.getString(R.string.hr_1);
        } else if (diff >= (60 * 60) && diff < 3600 * 24) {
            return context.getString(R.string.hr_2);
        } else if (diff >= (3600 * 24) && diff < 3600 * 24 * 2) {
            return context.getString(R.string.d_1);
        } else {
            return context.getString(R.string.d_2);
        }
    }

    /**
     * Works like formatWithPattern with dateFormat, except that null or 0 returns an empty string
     * instead of null.
     */
    public static String formatDate(Context context, Long time) {
        if (time == null || time == 0) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(dateFormat, locale).format(new Date(time));
    }

    /**
     * Converts an isoDateFormat string to dateFormat. The trailing Z is matched as a literal, so
     * the time is read in the default time zone with no UTC shift. If parsing fails, the input
     * string is returned unchanged.
     */
    public static String formatIsoDate(Context context, String isoDate) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat originFormat = new SimpleDateFormat(isoDateFormat, locale);
        SimpleDateFormat targetFormat = new SimpleDateFormat(dateFormat, locale);
        Date date = null;
        try {
            date = originFormat.parse(isoDate);
            isoDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isoDate;
    }

    /**
     * Full years elapsed since the given timestamp, counting the current year only once its anniversary is reached.
     */
    public static long getYearsAgo(Long time) {
        // A null or zero time counts as zero years.
        if (time == null || time == 0) {
            return 0;
        }
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH) + 1;
        int currentDay = current.get(Calendar.DAY_OF_MONTH);

        // The one Calendar is reused: the current date fields are read first, then it is reset to
        // the given time, so this order must be kept.
        current.setTime(new Date(time));
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) + 1;
        int day = current.get(Calendar.DAY_OF_MONTH);
        // If the given time is in month 6 of a year 30 years back, a current month of 5 gives 29
        // and a current month of 7 gives 30; in the same month, the day of month decides.
        int years = currentYear - year;
        if (currentMonth > month) {
            return years;
        } else if (currentMonth == month && currentDay >= day) {
            return years;
        } else {
            return years - 1;
        }
    }

    /**
     * Same computation as getYearsAgo, returned as text, with an empty string for null or zero.
     */
    public static String getYearsAgoText(Long time) {
        if (time == null || time == 0) {
            return "";
        }
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH) + 1;
        int currentDay = current.get(Calendar.DAY_OF_MONTH);

        current.setTime(new Date(time));
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) + 1;
        int day = current.get(Calendar.DAY_OF_MONTH);
        int years = currentYear - year;
        if (currentMonth > month) {
            return years + "";
        } else if (currentMonth == month && currentDay >= day) {
            return years + "";
        } else {
            return years - 1 + "";
        }
    }

    /**
     * True when the parsed date is now or earlier; an unparsable string returns false, so bad
     * input never reads as past.
     */
    public static boolean isPastDate(Context context, String dateString, String pattern) {
        Date date = null;
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Date now = new Date(System.currentTimeMillis());
        int result = now.compareTo(date);
        return result >= 0;
    }

    /**
     * Same buckets and thresholds as formatRelativeTimeLocalized, but it always uses string
     * resources and has no Arabic branches.
     */
    public static String formatRelativeTime(Context context, long time) {
        if (time == 0) {
            return context.getString(R.string.long_long_ago);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.DATE);
        long diff = calendar.getTimeInMillis() - time;
        // seconds
        diff = diff / 1000;
        StringBuffer format = new StringBuffer();
        Locale locale = context.getResources().getConfiguration().locale;
        if (diff <= 0) {
            return format.append(context.getString(R.string.just_now)).toString();
        } else if (diff > 0 && diff < 60) {
            return format.append(context.getString(R.string.just_now)).toString();
        } else if (diff >= 60 && diff < 3600) {
            return format.append(String.format(locale, context.getString(R.string.mint_ago), (diff / 60))).toString();
        } else if (diff >= 3600 && diff < (60 * 60 * 24)) {
            return format.append(String.format(locale, context.getString(R.string.hr_ago), (diff / 3600))).toString();
        } else if (diff >= 3600 * 24 && diff < 3600 * 24 * 7) {
            int days = (int) (diff / (3600 * 24));
            return format.append(String.format(locale, context.getString(R.string.day_ago), days)).toString();
        } else if (diff >= 3600 * 24 * 7) {
            return formatWithPattern(context, dateFormat, time);
        } else {
            return formatWithPattern(context, dateFormat, time);
        }
    }
}
