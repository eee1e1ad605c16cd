/*
 * Maps EventConnection objects to and from the event_connection table for greenDAO. bindValues
 * writes the four fields into statement slots 1 to 4, and readEntity reads them back from cursor
 * columns offset+0 to offset+3. The Properties ordinals use the same order, so these three and the
 * CREATE TABLE column list must change together. The key is the AUTOINCREMENT _id, which greenDAO
 * hands back through updateKeyAfterInsert.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "event_connection".
 */
public class EventConnectionDao extends AbstractDao<EventConnection, Long> {

    public static final String TABLENAME = "event_connection";

    /**
     * Properties of entity EventConnection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property EventId = new Property(2, Long.class, "eventId", false, "event_id");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "user_id");
    }

    public EventConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there; without it,
        // creating an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"event_connection\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"guide_id\" INTEGER," + // 1: guideId
                "\"event_id\" INTEGER," + // 2: eventId
                "\"user_id\" INTEGER);"); // 3: userId
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventConnection entity) {
        // The statement is reused across rows, so old bindings are cleared first. A field left
        // null then stays unbound and is stored as SQL NULL, and a null id lets AUTOINCREMENT pick
        // the next key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer guide id widens to long for binding and is read back with getInt.
            stmt.bindLong(2, guideId);
        }
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(3, eventId);
        }
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 when they come first,
        // higher when other columns precede them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected EventConnection readEntity(Cursor cursor, int offset) {
        EventConnection entity = new EventConnection();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, EventConnection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEventId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(EventConnection entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes by key reach the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(EventConnection entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
