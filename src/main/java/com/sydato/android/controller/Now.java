package com.sydato.android.controller;

import org.joda.time.LocalDate;

/**
 * Remembers that the current time should be shown in the schedule of a day, until it is shown.
 */
public class Now {
    private static LocalDate sPendingDate;

    public static synchronized void showNowTime(LocalDate date) {
        sPendingDate = date;
    }

    public static synchronized boolean isNowTimePending(LocalDate date) {
        return sPendingDate != null && sPendingDate.equals(date);
    }

    public static synchronized void onNowTimeShown() {
        sPendingDate = null;
    }
}
