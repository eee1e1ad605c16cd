/*
 * Backs a RecyclerView of schedule sessions with a list of row data. The cursor is only held so
 * that refresh can close it when another one arrives. Counts, ids and bound views all come from
 * the row data. Each row view gets its click listeners once, when it is created, and they report
 * the holder's current adapter position to the selection or add listener. Callers then use
 * position-based helpers such as isCheckItemAllowed and getMyScheduleDataFrom to act on that row.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;

import java.util.Date;
import java.util.List;

/**
 * Session rows of a loaded cursor: name, time, location, the add/remove control and how many
 * connections attend. Row i shows the row data i that was read from cursor row i.
 */
public class ScheduleRecyclerCursorAdapter extends RecyclerView.Adapter<ScheduleRecyclerCursorAdapter.RowHolder> {

    public interface onAddToMyScheduleListener {
        void onAddToMySchedule(Context context, int position);
    }

    public interface onRowSelectionListener {
        void onItemClicked(Context context, int position);
    }

    private final Context mContext;
    private Cursor mCursor;
    private List<ScheduleRowData> mRowData;
    private onAddToMyScheduleListener mAddListener;
    private onRowSelectionListener mRowSelectionListener;

    /**
     * Keeps the context, cursor and row data. Binding uses the context to look up strings and
     * schedule state.
     */
    public ScheduleRecyclerCursorAdapter(Context context, Cursor cursor, DateTimeZone zone, List<ScheduleRowData> rowData, RecyclerView.ViewHolder holder) {
        mContext = context;
        mCursor = cursor;
        mRowData = rowData;
    }

    /** Shows a newly loaded cursor and its row data; the old cursor is closed. */
    public void refresh(Cursor cursor, DateTimeZone zone, List<ScheduleRowData> rowData, RecyclerView.ViewHolder holder) {
        // The old cursor is closed only when a different one arrives, so refreshing with the same
        // cursor keeps it open.
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
        mRowData = rowData;
        // Rebinds every row, which also rereads each row's add state.
        notifyDataSetChanged();
    }

    public void setOnAddToMyScheduleListener(onAddToMyScheduleListener listener) {
        mAddListener = listener;
    }

    public void setOnRowSelectionListener(onRowSelectionListener listener) {
        mRowSelectionListener = listener;
    }

    @Override
    public int getItemCount() {
        // With no row data yet, the list is empty instead of failing.
        return mRowData != null ? mRowData.size() : 0;
    }

    /** The session id of the row. */
    @Override
    public long getItemId(int position) {
        return mRowData.get(position).getEventId();
    }

    /** The first row whose session has not ended yet; -1 when all have. */
    public int getNowPosition() {
        Date now = new Date();
        // Checks rows in list order. With rows ending at 10:00, 11:00 and 12:00 and the time
        // 10:30, the result is 1.
        for (int i = 0; i < getItemCount(); i++) {
            if (mRowData.get(i).getEndDate().after(now)) {
                return i;
            }
        }
        return -1;
    }

    /** A row can be opened and added while it holds a session. */
    public boolean isCheckItemAllowed(int position) {
        // Rejects positions outside 0 to count-1 and rows whose data is null, so callers may pass
        // any position.
        return position >= 0 && position < getItemCount() && mRowData.get(position) != null;
    }

    public String getItemClickToastMessage(int position) {
        // An empty string means no toast is needed. Any disallowed position gets the not-available
        // text.
        return isCheckItemAllowed(position) ? "" : mContext.getString(R.string.SESSION_NOT_AVAILABLE);
    }

    public boolean getIsItemLimited(int position) {
        return mRowData.get(position).isLimited();
    }

    public MyScheduleData getMyScheduleDataFrom(int position) {
        // Wraps this row, together with its position, in a new MyScheduleData.
        return new MyScheduleData().add(position, mRowData.get(position));
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so a recycled holder reports
                // the row it shows now. NO_POSITION, given while the holder has no row in the
                // adapter, is ignored, and a listener set after creation still takes effect.
                if (mRowSelectionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mRowSelectionListener.onItemClicked(v.getContext(), holder.getAdapterPosition());
                }
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add control follows the same rule, and with no listener set the click does
                // nothing.
                if (mAddListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mAddListener.onAddToMySchedule(v.getContext(), holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ScheduleRowData row = mRowData.get(position);
        holder.name.setText(row.getName());
        holder.time.setText(row.getTime());
        holder.location.setText(row.getLocation());
        // A null or empty location hides its view.
        holder.location.setVisibility(TextUtils.isEmpty(row.getLocation()) ? View.GONE : View.VISIBLE);

        // Read at each bind, so a row shows an add or removal as soon as the list is notified.
        boolean added = ScheduleUtil.isAddedToMySchedule(mContext, row.getEventId());
        holder.add.setSelected(added);
        holder.add.setText(added ? R.string.SCHEDULE_REMOVE : R.string.SCHEDULE_ADD);

        int count = row.getConnectionCount();
        // count is passed twice: once to choose the plural form and once as the format argument. A
        // count of 3 picks the plural text and fills in 3.
        holder.connections.setText(mContext.getResources().getQuantityString(R.plurals.CONNECTIONS_ATTENDING, count, count));
        // The line is hidden when no connections attend.
        holder.connections.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView location;
        final TextView add;
        final TextView connections;

        RowHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.scheduleRowName);
            time = (TextView) itemView.findViewById(R.id.scheduleRowTime);
            location = (TextView) itemView.findViewById(R.id.scheduleRowLocation);
            add = (TextView) itemView.findViewById(R.id.scheduleRowAdd);
            connections = (TextView) itemView.findViewById(R.id.scheduleRowConnections);
        }
    }
}
