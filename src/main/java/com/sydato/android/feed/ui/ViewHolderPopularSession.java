/*
 * Shows a popular-sessions card whose session list is loaded from a query over the first two
 * popular session ids. configure stores the context, today's date, the query, a new
 * SessionCardView and the holder in static fields, then calls loadEvents, which starts one
 * LoadSessionItems at a time with loadSessionListener attached. When the cursor arrives, the
 * listener builds the cursor adapter on the first load and refreshes it on later loads. It then
 * clears the pending loader so that onMessage or a later configure can start a new load. Because
 * all state is static, every instance shares what the most recent configure set.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feed.EventsforTrackQuery;
import com.sydato.android.feed.LoadSessionItems;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class ViewHolderPopularSession extends RecyclerView.ViewHolder implements MessageListener {
    /**
     * All fields are static, so every holder and the shared listener read the values left by the
     * last configure call.
     */
    static RecyclerView.ViewHolder mViewHolder;
    private static Context mContext;
    private static ScheduleRecyclerCursorAdapter mScheduleCursorAdapter;
    private static SessionCardView mView;
    private static LocalDate mDate;
    private static LoadSessionItems mLoadItems;
    /**
     * The same offset is handed to both the query and the loader, so the two stay consistent.
     */
    private static final int HOUR_OFFSET = 4;
    private static EventsforTrackQuery mQuery;

    protected static LoadSessionItems.Listener loadSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData) {

            // A null cursor, or a load that finishes before configure has set the context and
            // view, updates nothing, but mLoadItems is still cleared below.
            if (cursor != null && mContext != null && mView != null) {
                // The first load creates the adapter and attaches it to the card with mDate. Later
                // loads reuse that adapter and only refresh its cursor and rows.
                if (mScheduleCursorAdapter == null) {
                    mScheduleCursorAdapter = new ScheduleRecyclerCursorAdapter(mContext, cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, rowData, mViewHolder);
                    mView.setAdapter(mScheduleCursorAdapter, mDate);
                } else {
                    mScheduleCursorAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, rowData, mViewHolder);
                }
            }

            // While mLoadItems is non-null, loadEvents ignores new requests. Clearing it here
            // allows the next load.
            mLoadItems = null;
        }

    };

    public static ViewHolderPopularSession create(ViewGroup parent) {
        return new ViewHolderPopularSession(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_popular_session, parent, false));
    }

    /**
     * The order matters: mDate is set before initQuery reads it. mView and mViewHolder are set
     * before loadEvents, because the listener reads them when the cursor arrives.
     */
    public static void configure(RecyclerView.ViewHolder viewHolder, MostPopularSessions mostPopularSessions) {
        mContext = viewHolder.itemView.getContext();
        DaoSession daoSession = GlobalsUtil.GUIDE.getDatabase(viewHolder.itemView.getContext()).getSession();
        GuideEventDao guideEventDao = daoSession.getGuideEventDao();
        List<GuideEvent> events = new ArrayList<>();
        for (Integer eventId : mostPopularSessions.getPopularSessionIds()) {
            events.add(guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(eventId)).unique());
        }

        mDate = LocalDate.now();
        mQuery = initQuery(mostPopularSessions);

        mView = new SessionCardView(viewHolder.itemView, mContext, viewHolder);
        mViewHolder = viewHolder;
        loadEvents();

    }

    // Only the first two popular session ids go into the query
    private static EventsforTrackQuery initQuery(MostPopularSessions mostPopularSessions) {
        // Unused slots keep Java's default 0. For ids [7, 9, 12] the array becomes {7, 9} and the
        // extra id is skipped. For a single id [7] it becomes {7, 0}.
        long[] sessionIds = new long[2];
        int index = 0;
        for (Integer sessionId : mostPopularSessions.getPopularSessionIds()) {
            if (index < 2) {
                sessionIds[index] = sessionId.longValue();
            }
            index++;

        }

        return new EventsforTrackQuery(mDate, HOUR_OFFSET, GlobalsUtil.GUIDE.getGuideId(), sessionIds);
    }


    public ViewHolderPopularSession(View itemView) {
        super(itemView);
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    /**
     * These event types are only declared here. Only RefreshTracks carries data, as a Bundle.
     */
    public static class Refresh extends Event {
    }

    public static class NotifyDataSetChanged extends Event {
    }

    public static class RefreshTracks extends Event {
        public Bundle arguments;

        public RefreshTracks(Bundle arguments) {
            this.arguments = arguments;
        }
    }

    public static class DestroyActionMode extends Event {
    }

    /**
     * Returns the shared static date from the latest configure, or null before any configure.
     */
    public LocalDate getDate() {
        return mDate;
    }

    public ScheduleRecyclerCursorAdapter getAdapter() {
        return mScheduleCursorAdapter;
    }

    private static void loadEvents() {
        if (mLoadItems == null) {
            mLoadItems = getLoadItems();

            // The listener is attached before queueing so that the result reaches
            // loadSessionListener.
            mLoadItems.setListener(loadSessionListener);
            mLoadItems.queueSerial();
        }
    }

    private static LoadSessionItems getLoadItems() {
        // Builds the loader from the shared query, date and context, so configure must have run
        // first.
        return LoadSessionItems.getLoadAll(mQuery, mDate, HOUR_OFFSET, GlobalsUtil.GUIDE, mContext);

    }
}
