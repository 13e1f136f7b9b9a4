/*
 * Checks TimeUtils' three formatters: message times relative to the current day, minute counts,
 * and durations in milliseconds. atNoon builds dates on a day counted back from now, so the
 * results don't depend on when the test runs.
 */
package com.welretra.radella.im.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welretra.radella.im.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat timestamps: today's show the time, yesterday's say so. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The day is shifted first and the clock fields set after, so the result stays on that
     * calendar day at 12:05, well away from midnight.
     */
    private static Date atNoon(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    @Test
    public void todayShowsTheTimeAndYesterdaySaysSo() {
        assertEquals("12:05", TimeUtils.formatMessageTime(context, atNoon(0)));
        // The yesterday label comes from the im_yesterday string with the time as its argument, so
        // this assertion follows whatever the resource says.
        assertEquals(context.getString(R.string.im_yesterday, "12:05"), TimeUtils.formatMessageTime(context, atNoon(1)));
    }

    @Test
    public void minutesSplitIntoHoursAndMinutes() {
        // 135 minutes is 2 hours and 15 minutes, each padded to two digits.
        assertEquals("02:15", TimeUtils.formatMinutes(135));
    }

    @Test
    public void aVideoOfAnHourOrMoreShowsItsHours() {
        // 65 minutes and 7 seconds is 3,907,000 ms, which is one hour, five minutes and seven
        // seconds, so the hour field appears. Below an hour only minutes and seconds show.
        assertEquals("01:05:07", TimeUtils.formatMillis((65 * 60 + 7) * 1000));
        assertEquals("05:07", TimeUtils.formatMillis((5 * 60 + 7) * 1000));
    }
}
