/*
 * Loads a guide's schedule sessions on a background Task and turns each cursor row into a
 * ScheduleRowData for display. The two factory methods pick a variant: All queries every session
 * matching the query, while Attending keeps only sessions found in the user's schedule through
 * MyScheduleItemDao. execute opens the guide and app databases, builds a ScheduleRowDataFactory,
 * runs the variant's executeQuery, then converts each row. onPostExecute hands the task's result
 * and the row list to the listener given to setListener.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.sydato.android.DaoSession;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class LoadSessionItems extends Task<Cursor> {
    public static final String TAG = LoadSessionItems.class.getSimpleName();

    public static LoadSessionItems getLoadAll(
            EventsforTrackQuery query,
            LocalDate date,
            int hourOffset,
            Guide guide,
            Context context) {
        return new All(query, date, hourOffset, guide, context);
    }

    public static LoadSessionItems getLoadAttending(
            EventsforTrackQuery query,
            LocalDate date,
            int hourOffset,
            Guide guide,
            Context context) {
        return new Attending(query, date, hourOffset, guide, context);
    }

    /**
     * Set this before the task finishes, because onPostExecute delivers nothing when no listener
     * is set.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected final EventsforTrackQuery mQuery;
    /**
     * Assigned at the start of execute, so subclasses can read it in executeQuery only after that
     * point.
     */
    protected GuideDatabase mGuidedb;

    private final Context mContext;
    private final Guide mGuide;
    private final LocalDate mDate;
    private final int mHourOffset;
    /**
     * Stays null until execute builds it, so a listener may receive null here as well as a null
     * cursor.
     */
    private List<ScheduleRowData> mRowData;

    private Listener mListener;


    public static interface Listener {
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData);
    }


    @Override
    protected void onPreExecute() {
        // do nothing
    }

    @Override
    protected Cursor execute() throws Task.Cancelled {
        // This must run before executeQuery, because both variants query through mGuidedb and
        // would fail if it were still unset.
        mGuidedb = mGuide.getDatabase(mContext);
        GuideTrackDao trackDao = mGuidedb.getSession().getGuideTrackDao();

        GuidebookDatabase guidebookDatabase = new GuidebookDatabase(mContext);
        DaoSession appSession = guidebookDatabase.newAppSession();
        EventConnectionDao eventConnectionDao = appSession.getEventConnectionDao();

        // The location DAO comes from the session stored under GlobalsUtil.GUIDE_ID, and the time
        // zone on the next lines comes from GlobalsUtil.GUIDE, not from mGuide.
        com.sydato.android.guide.DaoSession guideDaoSession = Persistence.GUIDE_SESSION.get(Long.valueOf(GlobalsUtil.GUIDE_ID));
        final GuideEventLocationDao guideEventLocationDao = guideDaoSession.getGuideEventLocationDao();

        ScheduleRowDataFactory scheduleRowDataFactory = new ScheduleRowDataFactory(
                mDate,
                mHourOffset,
                GlobalsUtil.GUIDE.getSummary().dateTimeZone,
                mContext,
                trackDao,
                eventConnectionDao,
                guideEventLocationDao);

        Cursor cursor = null;
        try {
            MyScheduleItemDao myScheduleDao = appSession.getMyScheduleItemDao();

            cursor = executeQuery(myScheduleDao);
            // The list is pre-sized to the row count, so a cursor of 12 rows gives capacity 12,
            // and a null cursor gives an empty list instead of null.
            mRowData = new ArrayList<ScheduleRowData>(cursor != null ? cursor.getCount() : 0);
            if (cursor != null) {
                // Read through the cursor and store each row's information in our data list
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each wrapper is told which row to read by the index i, so rows are converted
                    // in cursor order and the list index matches the cursor position.
                    GuideEventCursor guideEventCursor = new GuideEventCursor(cursor, i);
                    ScheduleRowData scheduleRowData = scheduleRowDataFactory.fromEventCursor(guideEventCursor, myScheduleDao, true);
                    mRowData.add(scheduleRowData);
                }
            }
        } catch (OutOfMemoryError e) {
            // On out-of-memory the cursor is closed and the listener gets null. mRowData is null if
            // the error came before the list was built, otherwise it holds only the rows read so
            // far.
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        } catch (SQLiteDatabaseCorruptException e) {
            // A corrupt database is reported for this guide, then handled like an empty result: the
            // cursor is closed and the listener gets null.
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(trackDao.getDatabase(), e,
                    mGuide.getGuideId(), 0L);
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        // On success the cursor is returned still open, since the listener reads it together with
        // mRowData; only the two error paths close it here.
        return cursor;
    }

    @Override
    protected void onPostExecute() {
        // With no listener the loaded cursor and rows are simply dropped.
        if (mListener != null) {
            mListener.onCursorLoaded(getResult(), mRowData);
        }
    }

    /**
     * Being private, this constructor limits subclasses to the nested All and Attending, which
     * callers reach only through getLoadAll and getLoadAttending.
     */
    private LoadSessionItems(EventsforTrackQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
        mQuery = query;
        mContext = context;
        mDate = date;
        mHourOffset = hourOffset;
        mGuide = guide;
    }


    protected abstract Cursor executeQuery(MyScheduleItemDao dao);


    private static class All extends LoadSessionItems {
        private All(EventsforTrackQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
            super(query, date, hourOffset, guide, context);
        }

        @Override
        protected Cursor executeQuery(MyScheduleItemDao dao) {
            // The schedule DAO goes unused here, because this variant does not filter by the
            // user's schedule.
            return mGuidedb.queryGuideSessions(mQuery);
        }
    }

    private static class Attending extends LoadSessionItems {
        private Attending(EventsforTrackQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
            super(query, date, hourOffset, guide, context);
        }

        @Override
        protected Cursor executeQuery(MyScheduleItemDao dao) {
            // The schedule DAO is passed along so that the query can restrict its results to
            // sessions in the user's schedule.
            return mGuidedb.queryGuideSessionsInMySchedule(mQuery, dao);
        }
    }
}
