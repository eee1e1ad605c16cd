/*
 * Loads and shows a guide's attendees. refresh clears the state and queues a SearchAllAsync for
 * the guide, whose listener calls onSearchAttendeesFinished. When connections are wanted and a
 * user is logged in, that method fetches them with GetConnectionUsers and then fills both the row
 * list and the connection map; otherwise it fills only the row list. onBindViewHolder shows the
 * connected label for a row whose user id is a key in the map, so attendees and connections are
 * matched by id.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A guide's attendees as rows of avatar and name; an attendee who is one of the current user's
 * connections is marked as such. refresh() loads every attendee of the guide, with the
 * connections when withConnections is set and a user is logged in.
 */
public class AttendeesAdapter extends RecyclerView.Adapter<AttendeesAdapter.ViewHolder> {

    protected final Context mContext;
    private final Guide mGuide;
    private final boolean mWithConnections;
    private View.OnClickListener mOnClickListener;

    /**
     * The rows in display order. getItem and getItemCount read this list, so a RecyclerView
     * position indexes it directly.
     */
    protected final List<PublicUser> mItemListAll = new ArrayList<>();
    /**
     * The current user's connections, by user id.
     */
    protected final Map<String, ConnectionUser> mConnectionUserMap = new HashMap<>();
    protected int mNumIncomingRequestsToShow;
    protected SearchAllAsync mCurrentSearch;

    protected final SearchAllAsync.Listener searchAttendeesAsyncListener = new SearchAllAsync.Listener() {
        @Override
        public void onSearchFinished(List<PublicUser> attendees) {
            onSearchAttendeesFinished(attendees);
        }
    };

    public AttendeesAdapter(Context context, Guide guide, boolean withConnections) {
        mContext = context;
        mGuide = guide;
        mWithConnections = withConnections;
    }

    /**
     * Drops the rows and connections kept from an earlier load, then starts a new search; the
     * shown rows change only when the search finishes.
     */
    public void refresh() {
        mNumIncomingRequestsToShow = 0;
        mItemListAll.clear();
        mConnectionUserMap.clear();
        mCurrentSearch = new SearchAllAsync("", 0, mGuide, mContext);
        mCurrentSearch.setListener(searchAttendeesAsyncListener);
        mCurrentSearch.queue();
    }

    protected void onSearchAttendeesFinished(final List<PublicUser> attendees) {
        if (mWithConnections && SessionState.getInstance(mContext).isUserLoggedIn()) {
            // false asks for every connection, not only those checked in to the guide, so an
            // attendee is marked whenever they are a connection at all.
            new GetConnectionUsers(mContext, false, mGuide.getGuideId()) {
                @Override
                protected void onPostExecute(List<ConnectionUser> connectionUsers) {
                    // onPostExecute runs on the main thread, where the adapter's lists may change.
                    // A null result from a failed call marks no one but still shows every
                    // attendee.
                    setAttendeeAndConnectionItems(attendees, connectionUsers, false);
                }
            }.execute();
        } else {
            setAllItems(attendees);
        }
    }

    /**
     * Shows the attendees; null shows none.
     */
    public void setAllItems(List<PublicUser> attendees) {
        mItemListAll.clear();
        if (attendees != null) {
            mItemListAll.addAll(attendees);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the attendees, marking those among the connections; with append, after the ones
     * shown already.
     */
    public void setAttendeeAndConnectionItems(List<PublicUser> attendees, List<ConnectionUser> connectionUsers, boolean append) {
        // Entries are only added here, never removed, so with append the marks from earlier calls
        // stay; an id that appears twice keeps the last ConnectionUser.
        if (connectionUsers != null) {
            for (ConnectionUser connectionUser : connectionUsers) {
                mConnectionUserMap.put(connectionUser.getId(), connectionUser);
            }
        }
        if (!append) {
            mItemListAll.clear();
        }
        mItemListAll.addAll(attendees);
        notifyDataSetChanged();
    }

    /**
     * The listener gets each row's view on a click.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public PublicUser getItem(int position) {
        return mItemListAll.get(position);
    }

    @Override
    public int getItemCount() {
        return mItemListAll.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_row, parent, false);
        // The listener is read when each row view is created, so it must be set before rows are
        // made; setting it later reaches only newly created rows.
        view.setOnClickListener(mOnClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PublicUser user = getItem(position);
        holder.mNameView.setText(user.getName());
        // A user whose id is a key of mConnectionUserMap gets a visible label; with no connections
        // loaded, the label is gone on every row.
        holder.mConnectedView.setVisibility(mConnectionUserMap.containsKey(user.getId()) ? View.VISIBLE : View.GONE);
        // The placeholder shows until the avatar image has loaded.
        Picasso.with(mContext).load(user.getAvatarUrl()).placeholder(R.drawable.avatar_placeholder).into(holder.mAvatarView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAvatarView;
        final TextView mNameView;
        final TextView mConnectedView;

        ViewHolder(View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.attendeeAvatar);
            mNameView = (TextView) itemView.findViewById(R.id.attendeeName);
            mConnectedView = (TextView) itemView.findViewById(R.id.attendeeConnected);
        }
    }
}
