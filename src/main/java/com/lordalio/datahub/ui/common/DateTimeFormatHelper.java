package com.lordalio.datahub.ui.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's dates ("yyyy-MM-dd'T'HH:mm:ss", or "yyyy-MM-dd HH:mm:ss" as the flight times
 * come; any fraction or zone after the seconds is ignored) into the text shown on screen.
 */
public class DateTimeFormatHelper {
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DEFAULT_PATTERN = "MM/dd/yyyy h:mm a";

    /**
     * Formats the date as it is, without changing its time zone. Gives "" for null or
     * unreadable dates.
     */
    public static String getDateTime(String serverDate, String pattern) {
        Date date = parse(serverDate, TimeZone.getDefault());
        return date == null ? "" : format(date, pattern);
    }

    /**
     * Formats a UTC date in the device's time zone. Gives null for null or unreadable dates.
     */
    public static String convertLocalTime(String utcDate, String pattern) {
        Date date = parse(utcDate, TimeZone.getTimeZone("UTC"));
        return date == null ? null : format(date, pattern);
    }

    public static String convertLocalTime(String utcDate) {
        return convertLocalTime(utcDate, DEFAULT_PATTERN);
    }

    private static Date parse(String serverDate, TimeZone timeZone) {
        if (serverDate == null)
            return null;
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
        parser.setTimeZone(timeZone);
        try {
            return parser.parse(serverDate.replace(' ', 'T'));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }
}
