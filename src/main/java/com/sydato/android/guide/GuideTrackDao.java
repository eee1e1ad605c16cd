/*
 * Maps GuideTrack objects to guide_track rows of id and name for greenDAO. The Properties
 * ordinals, the createTable order, bindValues indexes and readEntity offsets all run id then name.
 * The bind index is the ordinal plus one, so changing one place without the others misaligns the
 * columns.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "guide_track".
 */
public class GuideTrackDao extends AbstractDao<GuideTrack, Long> {

    public static final String TABLENAME = "guide_track";

    /**
     * Properties of entity GuideTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
    }

    public GuideTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"guide_track\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"name\" TEXT);"); // 1: name
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTrack entity) {
        // Cleared before binding so a null name is stored as NULL, not as a name bound earlier.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads the id at the caller's offset; a NULL id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected GuideTrack readEntity(Cursor cursor, int offset) {
        GuideTrack entity = new GuideTrack();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideTrack entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Offsets are relative, so the name is always one column after the id, wherever the row
        // starts in the cursor.
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideTrack entity, long rowId) {
        // After an insert, the new row id is stored in the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideTrack entity) {
        // Returns null for a null entity instead of throwing, and also for a track not yet
        // inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
