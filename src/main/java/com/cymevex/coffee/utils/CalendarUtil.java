/*
 * Formats a Date as year-month-day and 24-hour time with seconds, using the default locale.
 */
package com.cymevex.coffee.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    public static String getDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
