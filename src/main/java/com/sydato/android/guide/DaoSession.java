/*
 * Ties the four guide DAOs to one SQLiteDatabase. The constructor builds a config for each DAO
 * class, creates each DAO with this session, and registers it under its entity class.
 * createAllTables is static and adds any missing tables, and the getters return the DAOs made at
 * construction.
 */
package com.sydato.android.guide;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DAOs of one guide's own database.
 */
public class DaoSession extends AbstractDaoSession {

    private final GuideEventDao guideEventDao;
    private final GuideTrackDao guideTrackDao;
    private final GuideEventLocationDao guideEventLocationDao;
    private final GuideMenuItemDao guideMenuItemDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);

        guideEventDao = new GuideEventDao(newConfig(db, GuideEventDao.class), this);
        guideTrackDao = new GuideTrackDao(newConfig(db, GuideTrackDao.class), this);
        guideEventLocationDao = new GuideEventLocationDao(newConfig(db, GuideEventLocationDao.class), this);
        guideMenuItemDao = new GuideMenuItemDao(newConfig(db, GuideMenuItemDao.class), this);

        // Registration lets the session's generic entity methods find the right DAO from an
        // entity's class.
        registerDao(GuideEvent.class, guideEventDao);
        registerDao(GuideTrack.class, guideTrackDao);
        registerDao(GuideEventLocation.class, guideEventLocationDao);
        registerDao(GuideMenuItem.class, guideMenuItemDao);
    }

    /** Creates the guide's tables that are absent. */
    public static void createAllTables(SQLiteDatabase db) {
        // Each call passes true, so tables already present keep their rows and only absent ones
        // are created.
        GuideEventDao.createTable(db, true);
        GuideTrackDao.createTable(db, true);
        GuideEventLocationDao.createTable(db, true);
        GuideMenuItemDao.createTable(db, true);
    }

    private static DaoConfig newConfig(SQLiteDatabase db, Class<? extends de.greenrobot.dao.AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // IdentityScopeType.None turns off the cache of loaded entities, so two loads of one row
        // return two separate objects.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    public GuideEventDao getGuideEventDao() {
        return guideEventDao;
    }

    public GuideTrackDao getGuideTrackDao() {
        return guideTrackDao;
    }

    public GuideEventLocationDao getGuideEventLocationDao() {
        return guideEventLocationDao;
    }

    public GuideMenuItemDao getGuideMenuItemDao() {
        return guideMenuItemDao;
    }
}
