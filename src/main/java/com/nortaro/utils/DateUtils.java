package com.nortaro.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * The hh pattern is a 12-hour clock, with a giving AM/PM. Printing uses the default time zone.
     */
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm a");
    public static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd-MMM-yyyy");
    public static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("hh:mm a");

    /**
     * Converts a Unix-epoch (seconds) timestamp to a {@link DateTime}, or {@code null} on failure.
     */
    public static DateTime toDateTime(long value) {
        try {
            // For example, 1 gives epoch millis 1000. Seconds beyond Long.MAX_VALUE / 1000 wrap
            // silently instead of throwing.
            return new DateTime(value * 1000L);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Epoch seconds printed with dateTimeFormat. Returns an empty string on failure instead of
     * null.
     */
    public static String formatTimestamp(long value) {
        try {
            return dateTimeFormat.print(new DateTime(value * 1000L));
        }
        catch (Exception e) {
            return "";
        }
    }

    /** Convert a {@link DateTime} (epoch millis) to Unix-epoch seconds. */
    public static long toUnixSeconds(DateTime dateTime) {
        // Integer division truncates toward zero, so 1999 ms gives 1 second.
        return dateTime.getMillis() / 1000L;
    }

    /** The current Unix-epoch time in seconds, in UTC. */
    public static long nowUnixSeconds() {
        // Epoch seconds are the same in any zone; UTC only sets the zone of the DateTime object.
        return new DateTime(DateTimeZone.UTC).getMillis() / 1000L;
    }

}
