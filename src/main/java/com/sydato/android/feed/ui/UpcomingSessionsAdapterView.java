/*
 * Loads upcoming sessions for a feed card and hands them to a SessionCardView. The constructor
 * builds a query from at most the first two upcoming session ids, creates the view with no adapter
 * yet, so it shows its progress view, then starts a load; onMessage starts another. mLoadItems
 * tracks a load in flight so loads do not overlap, and its listener creates the adapter on the
 * first cursor and refreshes it on later ones.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feed.EventsforTrackQuery;
import com.sydato.android.feed.LoadSessionItems;
import com.sydato.android.feed.model.card.UpcomingSession;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;

import org.joda.time.LocalDate;

public class UpcomingSessionsAdapterView implements MessageListener {

    /**
     * Same offset goes to the query and to the loader, so both use one window.
     */
    private final int HOUR_OFFSET = 4;
    private LoadSessionItems mLoadItems;
    private Context mContext;
    private ScheduleRecyclerCursorAdapter mScheduleCursorAdapter;
    private SessionCardView mView;
    private RecyclerView.ViewHolder mViewHolder;
    private LocalDate mDate;
    private EventsforTrackQuery mQuery;

    public UpcomingSessionsAdapterView(Context context, RecyclerView.ViewHolder viewHolder, UpcomingSession upcomingSession) {
        mContext = context;
        mViewHolder = viewHolder;
        mDate = LocalDate.now();
        mQuery = initQuery(upcomingSession);
        // getAdapter is still null here, so the card starts in its loading state.
        mView = new SessionCardView(viewHolder.itemView, mContext, viewHolder, getAdapter(), getDate());
        loadEvents();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    private void loadEvents() {
        // While a load is queued this is a no-op; onCursorLoaded clears mLoadItems, even for a
        // null cursor.
        if (mLoadItems == null)  {
            mLoadItems = getLoadItems();
            mLoadItems.setListener(loadSessionListener);
            mLoadItems.queueSerial();
        }
    }

    public ScheduleRecyclerCursorAdapter getAdapter() {
        return mScheduleCursorAdapter;
    }

    protected LoadSessionItems.Listener loadSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> orphanItems) {
            // A null cursor leaves the current list unchanged but still ends the load.
            if (cursor != null && mContext != null && mView != null) {
                if (mScheduleCursorAdapter == null) {
                    mScheduleCursorAdapter = new ScheduleRecyclerCursorAdapter(mContext, cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, orphanItems, mViewHolder);
                    // Only the first cursor goes through setAdapter, which also registers the
                    // card's tap listeners on the new adapter.
                    mView.setAdapter(mScheduleCursorAdapter, getDate());
                } else {
                    mScheduleCursorAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, orphanItems, mViewHolder);
                }
            }
            mLoadItems = null;
        }
    };

    private LoadSessionItems getLoadItems() {
        return LoadSessionItems.getLoadAll(mQuery, mDate, HOUR_OFFSET, GlobalsUtil.GUIDE, mContext);
    }

    private EventsforTrackQuery initQuery(UpcomingSession upcomingSession) {
        int sessionSize;
        // Caps the ids at two; for example, five ids give an array of the first two in iteration
        // order.
        if (upcomingSession.getUpcomingSessionIds().size() > 2){
            sessionSize = 2;
        } else {
            sessionSize = upcomingSession.getUpcomingSessionIds().size();
        }

        long[] sessionIds = new long[sessionSize];
        int i = 0;
        for (Integer sessionId : upcomingSession.getUpcomingSessionIds()) {

            if ( i < sessionSize) {
                sessionIds[i] = sessionId;
            }
            i++;
        }

        return new EventsforTrackQuery(mDate, HOUR_OFFSET, GlobalsUtil.GUIDE.getGuideId(), sessionIds);
    }

    public LocalDate getDate() {
        return mDate;
    }

    public static class Refresh extends Event {}
    
    public static class NotifyDataSetChanged extends Event {
        public NotifyDataSetChanged() {}
    }
    
    public static class DestroyActionMode extends Event {
        public DestroyActionMode() {}
    }
    
    public static class RefreshTracks extends Event {
        public Bundle arguments;

        public RefreshTracks(Bundle args) {
            arguments = args;
        }
    }
}
