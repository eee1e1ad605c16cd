/*
 * Maps GuideMenuItem objects to guide_menu_item rows of id and url for greenDAO. Properties
 * ordinals, the CREATE TABLE order, bind indexes (ordinal plus one) and cursor offsets all run id
 * then url, and they must change together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "guide_menu_item".
 */
public class GuideMenuItemDao extends AbstractDao<GuideMenuItem, Long> {

    public static final String TABLENAME = "guide_menu_item";

    /**
     * Properties of entity GuideMenuItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Url = new Property(1, String.class, "url", false, "url");
    }

    public GuideMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS is added only when ifNotExists is true, as DaoSession.createAllTables
        // passes, so existing menu items survive.
        db.execSQL("CREATE TABLE " + constraint + "\"guide_menu_item\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"url\" TEXT);"); // 1: url
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuItem entity) {
        // Clears old bindings so a null url is stored as NULL, not as the url of the entity bound
        // before.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected GuideMenuItem readEntity(Cursor cursor, int offset) {
        GuideMenuItem entity = new GuideMenuItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideMenuItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each column is tested for NULL first, so fields stay null instead of taking a value such
        // as 0.
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideMenuItem entity, long rowId) {
        // SQLite's row id becomes the entity's id, so an item inserted without one carries its new
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideMenuItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
