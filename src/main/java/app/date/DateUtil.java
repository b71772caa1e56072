package app.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP dates (RFC 1123, as in the Date and Expires headers).
 */
public class DateUtil {
    /**
     * A new format is built on every call because SimpleDateFormat holds mutable state and cannot
     * be shared between threads. Locale.US keeps day and month names English on any device.
     */
    private static SimpleDateFormat httpFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static Date parseDate(String value) throws ParseException {
        return httpFormat().parse(value);
    }

    /** Returns null when the value is not an HTTP date. */
    public static Date tryParseDate(String value) {
        try {
            return value == null ? null : parseDate(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isAfter(Date a, Date b) {
        return a.after(b);
    }
}
