/*
 * Formats the current moment as a date-and-time string in the default locale's medium style and
 * the default time zone.
 */
package app.britevio.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class TimeUtil {
    public static String now() {
        DateFormat dateInstance = DateFormat.getDateTimeInstance();
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();

        dateInstance.setTimeZone(timeZone);

        return dateInstance.format(calendar.getTime());
    }
}
