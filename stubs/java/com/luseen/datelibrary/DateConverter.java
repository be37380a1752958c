// Stand-in for the luseen date library's DateConverter: parses a date text with a SimpleDateFormat pattern.
package com.luseen.datelibrary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateConverter {

    private DateConverter() {
    }

    // null when the text is null or does not match the format.
    public static Date stringToDate(String date, String format) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
