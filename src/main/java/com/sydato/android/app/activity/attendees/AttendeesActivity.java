/*
 * Shows a guide's attendees in a RecyclerView through AttendeesAdapter, with connections enabled.
 * The guide comes from the guideId extra, 0 when absent. Tapping a row opens PublicProfileActivity
 * for the attendee at that row.
 */
package com.sydato.android.app.activity.attendees;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.util.Guide;

/**
 * Every attendee of the guide given by the "guideId" extra; a tap opens the attendee's profile.
 */
public class AttendeesActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ATTENDEES);
        setContentView(R.layout.activity_attendees);

        final int guideId = getIntent().getIntExtra("guideId", 0);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendeesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built with only the id; the product identifier and summary are null.
        final AttendeesAdapter adapter = new AttendeesAdapter(this, new Guide(this, guideId, null, null), true);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition maps the tapped row view back to its index in the
                // adapter's list.
                PublicProfileActivity.start(AttendeesActivity.this, adapter.getItem(recyclerView.getChildAdapterPosition(v)), guideId);
            }
        });
        // refresh only starts an asynchronous load; the rows appear when it finishes and calls
        // notifyDataSetChanged.
        adapter.refresh();
        recyclerView.setAdapter(adapter);
    }
}
