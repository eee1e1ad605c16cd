/*
 * Maps MyScheduleItem objects to and from the my_schedule_item table for greenDAO. Properties,
 * bindValues, readEntity and CREATE TABLE all use the same slot order: id, guide_id, hidden,
 * reminder. The entity's own comment makes the key the session id, which the caller sets instead
 * of the database.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "my_schedule_item".
 */
public class MyScheduleItemDao extends AbstractDao<MyScheduleItem, Long> {

    public static final String TABLENAME = "my_schedule_item";

    /**
     * Properties of entity MyScheduleItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Hidden = new Property(2, Boolean.class, "hidden", false, "hidden");
        public final static Property Reminder = new Property(3, Integer.class, "reminder", false, "reminder");
    }

    public MyScheduleItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes _id SQLite's rowid. Inserting an id that
        // already exists fails on the key, and a null id gets one more than the largest rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"my_schedule_item\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"hidden\" INTEGER," + // 2: hidden
                "\"reminder\" INTEGER);"); // 3: reminder
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MyScheduleItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(2, guideId);
        }
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0; a null hidden
            // stays unbound and is stored as NULL.
            stmt.bindLong(3, hidden ? 1L : 0L);
        }
        Integer reminder = entity.getReminder();
        if (reminder != null) {
            stmt.bindLong(4, reminder);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected MyScheduleItem readEntity(Cursor cursor, int offset) {
        MyScheduleItem entity = new MyScheduleItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MyScheduleItem entity, int offset) {
        // offset is the cursor index of the first of this entity's four columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        // Any nonzero value reads back as true: 1 gives true, 0 gives false and NULL gives null.
        entity.setHidden(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setReminder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(MyScheduleItem entity, long rowId) {
        // rowId is the id that was written, or the one SQLite picked when the id was null.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(MyScheduleItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
