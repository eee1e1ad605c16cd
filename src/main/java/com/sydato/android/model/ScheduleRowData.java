/*
 * Holds what one schedule row displays about a session, in final fields set once by the
 * constructor and only read through getters. MyScheduleData reads the event id, name and dates
 * from it.
 */
package com.sydato.android.model;

import java.util.Date;

/**
 * What a schedule row shows of one session.
 */
public class ScheduleRowData {
    private final long mEventId;
    private final String mName;
    /**
     * Display text prepared by the caller; the start and end are also kept as separate Date
     * values.
     */
    private final String mTime;
    private final String mLocation;
    /**
     * The Date objects are stored as given, not copied, so changing one after construction changes
     * what this row reports.
     */
    private final Date mStartDate;
    private final Date mEndDate;
    private final boolean mLimited;
    private final int mConnectionCount;

    public ScheduleRowData(long eventId, String name, String time, String location, Date startDate,
                           Date endDate, boolean limited, int connectionCount) {
        mEventId = eventId;
        mName = name;
        mTime = time;
        mLocation = location;
        mStartDate = startDate;
        mEndDate = endDate;
        mLimited = limited;
        mConnectionCount = connectionCount;
    }

    public long getEventId() {
        return mEventId;
    }

    public String getName() {
        return mName;
    }

    public String getTime() {
        return mTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public boolean isLimited() {
        return mLimited;
    }

    /** How many of the user's connections attend the session. */
    public int getConnectionCount() {
        return mConnectionCount;
    }
}
