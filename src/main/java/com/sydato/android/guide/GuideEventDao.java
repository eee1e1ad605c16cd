/*
 * Maps GuideEvent objects to rows of guidebook_event for greenDAO. Properties fixes each field's
 * ordinal and column, createTable writes the schema in that order, bindValues writes an entity
 * into a statement, and readEntity reads a row back from a cursor offset. Ordinals, SQL column
 * order, bind indexes (ordinal plus one) and cursor offsets must all agree, so a new column has to
 * be added in each of them.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "guidebook_event".
 */
public class GuideEventDao extends AbstractDao<GuideEvent, Long> {

    public static final String TABLENAME = "guidebook_event";

    /**
     * Properties of entity GuideEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        /**
         * The Java name differs from the column name, so queries built from this property use the
         * startTime column.
         */
        public final static Property LocalStartTimeString = new Property(3, String.class, "localStartTimeString", false, "startTime");
        public final static Property LocalEndTimeString = new Property(4, String.class, "localEndTimeString", false, "endTime");
        public final static Property Rank = new Property(5, Integer.class, "rank", false, "rank");
        public final static Property Limited = new Property(6, Boolean.class, "limited", false, "limited");
    }

    public GuideEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, execSQL fails if the
        // table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"guidebook_event\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"description\" TEXT," + // 2: description
                "\"startTime\" TEXT," + // 3: localStartTimeString
                "\"endTime\" TEXT," + // 4: localEndTimeString
                "\"rank\" INTEGER," + // 5: rank
                "\"limited\" INTEGER);"); // 6: limited
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEvent entity) {
        // The statement can be reused. A null field skips its bind, so without this clear it would
        // keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite then assigns the next rowid to the
            // INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        String startTime = entity.getLocalStartTimeString();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
        String endTime = entity.getLocalEndTimeString();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(6, rank);
        }
        Boolean limited = entity.getLimited();
        if (limited != null) {
            stmt.bindLong(7, limited ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The id is the first of this entity's columns, read at the offset the caller gives; a
        // NULL id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected GuideEvent readEntity(Cursor cursor, int offset) {
        GuideEvent entity = new GuideEvent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalStartTimeString(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalEndTimeString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRank(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Read as a short and compared with 0, so a stored 1 gives true, 0 gives false, and any
        // other nonzero value also gives true.
        entity.setLimited(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(GuideEvent entity, long rowId) {
        // Copies SQLite's new row id into the entity so the caller's object holds its key. For
        // example, an entity inserted with a null id and given row 7 then returns 7 from getId.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideEvent entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
