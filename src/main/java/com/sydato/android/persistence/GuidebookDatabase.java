/*
 * Opens "app.db" in the context's database folder and caches the handle by path in a static map.
 * Every GuidebookDatabase built from any context therefore shares one SQLiteDatabase; a closed one
 * is reopened.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoSession;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own SQLite database (the user's schedule, connections attending sessions), opened once
 * per file with its tables created when absent.
 */
public class GuidebookDatabase {
    private static final String NAME = "app.db";
    private static final Map<String, SQLiteDatabase> sDatabases = new HashMap<>();

    private final SQLiteDatabase mDb;

    public GuidebookDatabase(Context context) {
        mDb = open(context.getDatabasePath(NAME));
    }

    /**
     * Synchronized so concurrent constructors cannot both find the map empty and open the file
     * twice.
     */
    private static synchronized SQLiteDatabase open(File file) {
        SQLiteDatabase db = sDatabases.get(file.getPath());
        if (db == null || !db.isOpen()) {
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            DaoSession.createAllTables(db);
            sDatabases.put(file.getPath(), db);
        }
        return db;
    }

    /**
     * Each call wraps the shared handle in a new DaoSession.
     */
    public DaoSession newAppSession() {
        return new DaoSession(mDb);
    }
}
