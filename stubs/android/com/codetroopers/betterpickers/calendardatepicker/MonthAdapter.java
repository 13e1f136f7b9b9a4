// Stand-in for betterpickers' MonthAdapter (com.codetroopers.betterpickers; the served 3.1.0 is built on
// android.support fragments): only its CalendarDay, a day given by a time in milliseconds.
package com.codetroopers.betterpickers.calendardatepicker;

import java.util.Calendar;

public class MonthAdapter {

    public static class CalendarDay {
        final long timeInMillis;

        public CalendarDay(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }

        public Calendar getDateAsCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            return calendar;
        }
    }
}
