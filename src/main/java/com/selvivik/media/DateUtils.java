/*
 * Formats and parses date texts in two patterns, with and without seconds, choosing the pattern by
 * the text's length. headDate and dateToStamp both go through formatOf, so a text is parsed and
 * written back in the pattern it arrived in.
 */
package com.selvivik.media;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the app's two formats.
 */
public class DateUtils {

    public static final String STR_FOMATER_DATA_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String STR_FOMATER_DATA_TIME2 = "yyyy-MM-dd HH:mm";

    /** The format a date text is written in: with seconds when longer than "yyyy-MM-dd HH:mm". */
    private static SimpleDateFormat formatOf(String date) {
        // The no-seconds pattern is 16 long: "2024-05-01 12:00:30" (19) gets the seconds pattern,
        // and any trimmed text of 16 or fewer characters, even a malformed one, gets the other.
        String pattern = date.trim().length() > STR_FOMATER_DATA_TIME2.length()
                ? STR_FOMATER_DATA_TIME : STR_FOMATER_DATA_TIME2;
        // A new instance per call, since SimpleDateFormat is not thread-safe and so cannot be
        // shared as a static.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String getDateTimeNow(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * The date moved by the given hours, in the date's own format; for example
     * headDate("2024-05-01 12:00", -4) gives "2024-05-01 08:00". An unreadable date comes back as is.
     */
    public static String headDate(String date, int hours) {
        SimpleDateFormat format = formatOf(date);
        try {
            Date parsed = format.parse(date.trim());
            // hours * 3600000L is computed in long, so large offsets do not overflow int.
            return format.format(new Date(parsed.getTime() + hours * 3600000L));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Epoch milliseconds of a date text in either format, or 0 when unreadable. */
    public static long dateToStamp(String date) {
        try {
            return formatOf(date).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
