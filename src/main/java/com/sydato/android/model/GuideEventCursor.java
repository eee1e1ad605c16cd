/*
 * Pairs a shared Cursor with a fixed row. Each getter moves the cursor to that row, then finds the
 * column by the name in GuideEventDao.Properties.
 */
package com.sydato.android.model;

import android.database.Cursor;

import com.sydato.android.guide.GuideEventDao;

/**
 * Reads one row, by index, of a cursor over guidebook_event.
 */
public class GuideEventCursor {
    private final Cursor mCursor;
    private final int mPosition;

    public GuideEventCursor(Cursor cursor, int position) {
        mCursor = cursor;
        mPosition = position;
    }

    public long getId() {
        return row().getLong(column(GuideEventDao.Properties.Id.columnName));
    }

    public String getName() {
        return row().getString(column(GuideEventDao.Properties.Name.columnName));
    }

    public String getLocalStartTimeString() {
        return row().getString(column(GuideEventDao.Properties.LocalStartTimeString.columnName));
    }

    public String getLocalEndTimeString() {
        return row().getString(column(GuideEventDao.Properties.LocalEndTimeString.columnName));
    }

    public boolean isLimited() {
        return row().getInt(column(GuideEventDao.Properties.Limited.columnName)) != 0;
    }

    private Cursor row() {
        // Moving the cursor on every read lets wrappers for different rows share one cursor.
        mCursor.moveToPosition(mPosition);
        return mCursor;
    }

    private int column(String name) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so the
        // query must select every column a getter reads.
        return mCursor.getColumnIndexOrThrow(name);
    }
}
