/*
 * Builds the app's own greenDAO session over one SQLite database. The constructor gives each of
 * the two DAOs its own config and registers it under its entity class, so the session's generic
 * calls find the right DAO for an entity. createAllTables is a separate static step, and the
 * tables must exist before any DAO reads or writes. Because it uses IF NOT EXISTS, it can run on
 * every open.
 */
package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DAOs of the app's own database: the user's schedule and the connections attending sessions.
 */
public class DaoSession extends AbstractDaoSession {

    private final MyScheduleItemDao myScheduleItemDao;
    private final EventConnectionDao eventConnectionDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);

        myScheduleItemDao = new MyScheduleItemDao(newConfig(db, MyScheduleItemDao.class), this);
        eventConnectionDao = new EventConnectionDao(newConfig(db, EventConnectionDao.class), this);

        registerDao(MyScheduleItem.class, myScheduleItemDao);
        registerDao(EventConnection.class, eventConnectionDao);
    }

    /** Creates the app's tables that are absent. */
    public static void createAllTables(SQLiteDatabase db) {
        MyScheduleItemDao.createTable(db, true);
        EventConnectionDao.createTable(db, true);
    }

    private static DaoConfig newConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // With no identity scope, each load builds a fresh entity object, so two loads of the same
        // row give two separate objects and a change to one is not seen in the other.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    public MyScheduleItemDao getMyScheduleItemDao() {
        return myScheduleItemDao;
    }

    public EventConnectionDao getEventConnectionDao() {
        return eventConnectionDao;
    }
}
