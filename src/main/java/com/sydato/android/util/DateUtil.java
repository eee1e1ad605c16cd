package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.sydato.android.parsing.SqlDateTimeFormatter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;

/**
 * Dates and times of the feed and the schedule.
 */
public class DateUtil {

    /**
     * Parses an ISO 8601 timestamp such as "2016-03-01T12:30:00Z"; null gives null.
     */
    public static Date parseIsoTimestamp(String timestamp) {
        return timestamp != null ? DateTime.parse(timestamp).toDate() : null;
    }

    /**
     * How long ago the date was, in its largest whole unit: "now", "5m", "2h", "3d" or "4w".
     */
    public static String getTimeDifferenceFromNow(Date date) {
        long minutes = new Duration(date.getTime(), System.currentTimeMillis()).getStandardMinutes();
        if (minutes < 1) {
            return "now";
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "h";
        } else if (minutes < 60 * 24 * 7) {
            return minutes / (60 * 24) + "d";
        }
        return minutes / (60 * 24 * 7) + "w";
    }

    /**
     * The moment of a guide-local SQL date-time ("2024-05-01 09:00:00") in the current guide's
     * time zone; null gives null.
     */
    public static Date getLocalizedDate(Context context, String localDateTime) {
        return fromSqlDateTime(localDateTime, GlobalsUtil.GUIDE.getSummary().dateTimeZone);
    }

    public static Date fromSqlDateTime(String localDateTime, DateTimeZone zone) {
        return localDateTime != null
                ? SqlDateTimeFormatter.get().withZone(zone).parseDateTime(localDateTime).toDate() : null;
    }

    public static String toSqlDateTime(Date date, DateTimeZone zone) {
        return new DateTime(date, zone).toString(SqlDateTimeFormatter.get());
    }

    /**
     * How long until the date, such as "In 2 hours" (or "5 minutes ago" once it has passed).
     */
    public static String getFutureTimeDifferenceFromNow(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A session's times in the zone, "10:00 – 11:00", led by its day ("Tue 5 May, ") when asked.
     */
    public static String getSessionTime(Date start, Date end, DateTimeZone zone, boolean withDay) {
        String time = DateTimeFormat.shortTime().withZone(zone).print(start.getTime())
                + " – " + DateTimeFormat.shortTime().withZone(zone).print(end.getTime());
        return withDay ? DateTimeFormat.forPattern("EEE d MMM").withZone(zone).print(start.getTime()) + ", " + time : time;
    }
}
