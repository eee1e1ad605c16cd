package com.sydato.android.parsing;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The SQL form of date-times in the guide database, such as "2024-05-01 09:00:00".
 */
public class SqlDateTimeFormatter {
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    public static DateTimeFormatter get() {
        return FORMATTER;
    }
}
