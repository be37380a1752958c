// Stand-in for the luseen date library's DateHelper: splits a date into year, month (1-based) and day.
package com.luseen.datelibrary;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    private final Calendar calendar = Calendar.getInstance();

    public DateHelper(Date date) {
        calendar.setTime(date);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
