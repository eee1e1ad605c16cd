package com.sydato.android.util;

import org.joda.time.DateTime;
import org.joda.time.Duration;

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
}
