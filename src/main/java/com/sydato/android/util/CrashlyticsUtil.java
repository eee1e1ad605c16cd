package com.sydato.android.util;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * STAND-IN for the crash-report service, which can't be had here: each report is written to the
 * log instead of being sent.
 */
public class CrashlyticsUtil {
    private static final String TAG = CrashlyticsUtil.class.getSimpleName();

    public static void sendDatabaseDebugReportForEvent(SQLiteDatabase db, Exception e, int guideId, long eventId) {
        Log.e(TAG, "Database report: guide " + guideId + ", event " + eventId + ", database "
                + (db != null ? db.getPath() : null), e);
    }
}
