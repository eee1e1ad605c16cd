package com.sydato.android.util;

/**
 * Dates and times of the feed and the schedule.
 */
public class DateUtil {
}
