/*
 * Keeps one GuideDatabase per file path in a static map, so repeated opens of the same file share
 * a single SQLiteDatabase and DaoSession. A handle that has been closed is replaced by a fresh
 * one. Callers go through open, then use getSession or the two raw queries that run an
 * EventsforTrackQuery's SQL.
 */
package com.sydato.android.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.feed.EventsforTrackQuery;
import com.sydato.android.guide.DaoSession;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A guide's own SQLite database (its sessions, tracks and locations), opened once per file with
 * its tables created when absent.
 */
public class GuideDatabase {
    private static final Map<String, GuideDatabase> sDatabases = new HashMap<>();

    private final SQLiteDatabase mDb;
    private final DaoSession mSession;

    /**
     * Opens the database in the given file and registers its session in Persistence.GUIDE_SESSION.
     */
    public static synchronized GuideDatabase open(File file, int guideId) {
        GuideDatabase database = sDatabases.get(file.getPath());
        // A cached entry whose handle was closed is treated like a missing one and reopened under
        // the same path key.
        if (database == null || !database.mDb.isOpen()) {
            // Creates the parent folder so openOrCreateDatabase can create the file on first use.
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            DaoSession.createAllTables(db);
            database = new GuideDatabase(db);
            sDatabases.put(file.getPath(), database);
        }
        // Runs on every call, including cache hits. Two guide ids that open the same file
        // therefore map to the same session.
        Persistence.GUIDE_SESSION.put(Long.valueOf(guideId), database.mSession);
        return database;
    }

    private GuideDatabase(SQLiteDatabase db) {
        mDb = db;
        // One DaoSession per database object, shared by every caller that gets this cached
        // instance.
        mSession = new DaoSession(db);
    }

    public DaoSession getSession() {
        return mSession;
    }

    public Cursor queryGuideSessions(EventsforTrackQuery query) {
        return mDb.rawQuery(query.getFullQuery(), query.getArgs());
    }

    /**
     * Takes the same arguments as the plain query; only the SQL text changes, built with the
     * schedule dao.
     */
    public Cursor queryGuideSessionsInMySchedule(EventsforTrackQuery query, MyScheduleItemDao myScheduleItemDao) {
        return mDb.rawQuery(query.getFullMyScheduleQuery(myScheduleItemDao), query.getArgs());
    }
}
