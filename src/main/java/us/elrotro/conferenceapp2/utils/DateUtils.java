/*
 * Formats and parses dates with SimpleDateFormat, building new formatters on every call so none is
 * shared between threads. Times in seconds are multiplied by 1000 for Date. getTimeAgo picks a
 * unit through StringUtils and falls back to a formatted date.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the conference: Unix times in seconds shown in the device's time zone, as the app's
 * other dates are, and the age of a post or message.
 */
public class DateUtils {

    /**
     * The order matters, because parse succeeds even when text is left over. The forms with an
     * offset come first; otherwise the offset would be dropped and the time read as UTC.
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    public static String longToDateString(Context context, String seconds, String pattern) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number, null
        // included.
        return longToDateString(context, Long.parseLong(seconds), pattern);
    }

    public static String longToDateString(Context context, long seconds, String pattern) {
        // The formatter uses the default time zone and the locale of the context.
        return new SimpleDateFormat(pattern, locale(context)).format(new Date(seconds * 1000L));
    }

    /**
     * True once the time now (in seconds) has reached the start.
     */
    public static boolean isAvailable(long now, long start) {
        return now >= start;
    }

    /**
     * How long ago a Unix time in seconds was: seconds, minutes, hours or days, then the date.
     */
    public static String getTimeAgo(Context context, long seconds) {
        // The age is clamped at 0, so a time slightly ahead reads as 0 seconds. For example, 5000
        // seconds is at least 3600 but under 86400, so it gives 5000 / 3600 = 1 hour by integer
        // division.
        long ago = Math.max(0, System.currentTimeMillis() / 1000L - seconds);
        if (ago < 60) {
            return StringUtils.getSeconds((int) ago);
        } else if (ago < 60 * 60) {
            return StringUtils.getMinutes((int) (ago / 60));
        } else if (ago < 24 * 60 * 60) {
            return StringUtils.getHours((int) (ago / (60 * 60)));
        } else if (ago < 7 * 24 * 60 * 60) {
            return StringUtils.getDays((int) (ago / (24 * 60 * 60)));
        }
        // From 7 days on (604800 seconds), the date is shown instead.
        return longToDateString(context, seconds, "dd MMM yyyy");
    }

    /**
     * An ISO 8601 date and time of the server shown as "dd MMM yyyy, HH:mm" in the device's time
     * zone; the text as it came when it is no such date.
     */
    public static String convertDate(String iso) {
        if (iso == null) {
            return "";
        }
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            // A pattern without an offset reads the time as UTC.
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = parser.parse(iso);
                // The output uses the default locale and time zone.
                return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return iso;
    }

    private static Locale locale(Context context) {
        return context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
    }
}
