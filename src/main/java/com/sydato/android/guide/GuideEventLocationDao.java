/*
 * Maps GuideEventLocation objects to guide_event_location rows and adds one query of its own.
 * Properties, createTable, bindValues and readEntity keep the same column order (id, eventId,
 * name), and each bind index is the ordinal plus one. getLocationNames queries by eventId and
 * joins the names it finds into one display string.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "guide_event_location".
 */
public class GuideEventLocationDao extends AbstractDao<GuideEventLocation, Long> {

    public static final String TABLENAME = "guide_event_location";

    /**
     * Properties of entity GuideEventLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "eventId");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
    }

    public GuideEventLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"guide_event_location\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"eventId\" INTEGER," + // 1: eventId
                "\"name\" TEXT);"); // 2: name
    }

    /**
     * The names of the places where the session is held, joined with ", "; empty when it has none.
     */
    public String getLocationNames(long eventId) {
        // Loads every row whose eventId equals the argument into a list at once. The query sets no
        // ordering, so names come in whatever order SQLite returns.
        List<GuideEventLocation> locations = queryBuilder().where(Properties.EventId.eq(eventId)).list();
        StringBuilder sb = new StringBuilder();
        for (GuideEventLocation location : locations) {
            // A separator goes in only when text is already present, so there is no leading comma;
            // names A then B give "A, B".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(location.getName());
        }
        return sb.toString();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEventLocation entity) {
        // Clearing first stops a null field from keeping a value bound for an earlier entity,
        // since null fields are skipped, not bound.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected GuideEventLocation readEntity(Cursor cursor, int offset) {
        GuideEventLocation entity = new GuideEventLocation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GuideEventLocation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL eventId reads back as null rather than 0, so a location with no session stays
        // distinct from one tied to id 0.
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideEventLocation entity, long rowId) {
        // Writes SQLite's new row id back into the entity, so the object passed to insert holds
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GuideEventLocation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
