/*
 * Binds the latest check-in card. It shows how many attendees are in the attendance list and wires
 * the view-all button to AttendeesActivity for the current guide. It also fills a nested vertical
 * RecyclerView with a LatestCheckinsAdapter over the same list. A tap on a row maps the tapped
 * child view back to its adapter position and opens that user's public profile for GUIDE_ID.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.GlobalsUtil;

public class ViewHolderLatestCheckIn extends RecyclerView.ViewHolder {

    public ViewHolderLatestCheckIn(View itemView) {
        super(itemView);
    }

    public static ViewHolderLatestCheckIn create(ViewGroup parent) {
        return new ViewHolderLatestCheckIn(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_latest_check_in, parent, false));
    }

    public static void configure(RecyclerView.ViewHolder viewHolder, LatestCheckIn latestCheckIn) {
        final Context context = viewHolder.itemView.getContext();
        TextView checkedInAttendeesCount = (TextView) viewHolder.itemView.findViewById(R.id.checkInCount);
        // The list size is formatted into the LATEST_CHECK_IN_COUNT string; for a list of 5
        // attendees the format argument is 5.
        checkedInAttendeesCount.setText(String.format(checkedInAttendeesCount.getContext()
                .getResources().getString(R.string.LATEST_CHECK_IN_COUNT), latestCheckIn.getAttendanceList().size()));

        TextView viewAttendeeButton = (TextView) viewHolder.itemView.findViewById(R.id.viewAllAttendeesButton);
        viewAttendeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAllAttendees(v.getContext());
            }
        });

        final RecyclerView attendeesRecyclerView = (RecyclerView) viewHolder.itemView.findViewById(R.id.checkedInAttendees);
        // A fresh layout manager and adapter are built on every bind, so the nested list always
        // reflects this card's own attendance list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attendeesRecyclerView.setLayoutManager(layoutManager);
        final LatestCheckinsAdapter adapter = new LatestCheckinsAdapter(context, latestCheckIn != null ?
                            latestCheckIn.getAttendanceList() : null);

        View.OnClickListener attendeeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This assumes v is a row view that is a direct child of attendeesRecyclerView,
                // since getChildAdapterPosition resolves positions only for its own children.
                int position = attendeesRecyclerView.getChildAdapterPosition(v);
                PublicUser user = adapter.getItem(position);
                // Uses the captured item context rather than v's context, together with the global
                // guide id.
                PublicProfileActivity.start(context, user, GlobalsUtil.GUIDE_ID);
            }
        };
        adapter.setOnClickListener(attendeeClickListener);
        adapter.refresh();
        attendeesRecyclerView.setAdapter(adapter);
    }

    private static void viewAllAttendees(Context context) {
        Intent intent = new Intent(context, AttendeesActivity.class);
        // The guide id goes into the "guideId" extra as an int.
        intent.putExtra("guideId", (int) GlobalsUtil.GUIDE_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
