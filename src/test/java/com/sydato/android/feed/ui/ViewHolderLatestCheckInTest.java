/*
 * Tests the latest check-in card: its count line, a short list of checked-in attendees with
 * connections marked, a row that opens a public profile, and a view-all button that opens the full
 * attendee list. setUp signs four users in on the backend, checks two of them in through
 * CheckInAction, connects the last user signed in to two others, and binds a card parsed from JSON
 * whose attendees are matched one by id and one by legacy id only. rows() turns a RecyclerView
 * into one string of names with a plus for each connection, which each test compares whole.
 */
package com.sydato.android.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.attendees.AttendeesAdapter;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderLatestCheckInTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    private ObservableActivity mActivity;
    private int mBea;
    private int mDan;
    private View mItem;
    /**
     * Set from the CheckInAction callback and polled by waitFor in checkIn.
     */
    private boolean mCheckedIn;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.setupActivity(ObservableActivity.class);
        GlobalsUtil.GUIDE = new Guide(mActivity, 7, "event-7", null);
        GlobalsUtil.GUIDE_ID = 7;
        // checkIn signs each user in before checking in, so each attendance record belongs to the
        // user just signed in.
        mBea = checkIn("Bea");
        int cal = checkIn("Cal");
        // These two users only sign in and never check in, but they still appear in the full
        // attendee list.
        mDan = Integer.parseInt(BackendTestSupport.signIn("Dan").getId());
        int ann = Integer.parseInt(BackendTestSupport.signIn("Ann").getId());
        // The server links the given user ids; the lists are expected to mark exactly these two
        // connections with a plus.
        backend.server.connect(ann, mBea);
        backend.server.connect(ann, mDan);
        // Bea matches by id, Cal by legacy id only; Ann and Dan did not check in.
        LatestCheckIn card = new Gson().fromJson("{'card_type': 'latest_check_in', 'attendance': ["
                + "{'guideuser': {'id': " + mBea + ", 'id_legacy': 'old'}, 'guide': 7},"
                + "{'guideuser': {'id': 0, 'id_legacy': 'user-" + cal + "'}, 'guide': 7}]}", LatestCheckIn.class);

        FrameLayout parent = new FrameLayout(mActivity);
        mActivity.setContentView(parent);
        ViewHolderLatestCheckIn holder = ViewHolderLatestCheckIn.create(parent);
        parent.addView(holder.itemView);
        // Binding the parsed card sets the count from its two attendance entries; the attendee
        // rows arrive later, which is why the tests read them through rows().
        ViewHolderLatestCheckIn.configure(holder, card);
        mItem = holder.itemView;
    }

    private int checkIn(String name) throws Exception {
        int id = Integer.parseInt(BackendTestSupport.signIn(name).getId());
        // Reset before each check-in so waitFor waits for this one and not for an earlier success.
        mCheckedIn = false;
        // onError leaves the flag false, so a failed check-in never lets the following waitFor
        // return.
        new CheckInAction(mActivity, 7).run(new ActionResponseCallback() {
            public void onSuccess() {
                mCheckedIn = true;
            }

            public void onError() {
            }
        });
        BackendTestSupport.waitFor(() -> mCheckedIn);
        return id;
    }

    /** "Name" or "Name+" for a connection, per row, once the list has count rows. */
    private static String rows(RecyclerView list, int count) throws Exception {
        // rows waits for the adapter to reach the count and then runs 100 ms of main-looper time
        // so the RecyclerView lays its rows out; findViewHolderForAdapterPosition only finds rows
        // that have been laid out. Two rows where only the first is connected give "A+ B ".
        BackendTestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) row.findViewById(R.id.attendeeName)).getText())
                    .append(row.findViewById(R.id.attendeeConnected).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        return rows.toString();
    }

    @Test
    public void listsCheckedInAttendeesWithConnectionsWhenLoggedIn() throws Exception {
        // The count text is the LATEST_CHECK_IN_COUNT format filled with 2, one per attendance
        // entry.
        assertEquals(String.format(mActivity.getString(R.string.LATEST_CHECK_IN_COUNT), 2),
                ((TextView) mItem.findViewById(R.id.checkInCount)).getText().toString());
        RecyclerView list = (RecyclerView) mItem.findViewById(R.id.checkedInAttendees);
        assertEquals("Bea+ Cal ", rows(list, 2));

        // Clearing the session logs out; waiting for an empty adapter confirms that refresh
        // emptied the list before rows waits for it to fill again, this time with no plus marks.
        SessionState.getInstance(mActivity).setData(null);
        ((LatestCheckinsAdapter) list.getAdapter()).refresh();
        BackendTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Bea Cal ", rows(list, 2));
    }

    @Test
    public void rowOpensProfileAndViewAllListsEveryAttendee() throws Exception {
        RecyclerView list = (RecyclerView) mItem.findViewById(R.id.checkedInAttendees);
        rows(list, 2);
        // A click on the first row opens PublicProfileActivity with a PublicUser extra for the
        // first checked-in user, and building that activity from the intent shows the user's name.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PublicProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(mBea), ((PublicUser) profile.getParcelableExtra(PublicProfileActivity.EXTRA_USER)).getId());
        PublicProfileActivity profileActivity = Robolectric.buildActivity(PublicProfileActivity.class, profile).setup().get();
        assertEquals("Bea", ((TextView) profileActivity.findViewById(R.id.profileName)).getText().toString());

        // View-all passes guideId 7; the expected string fixes both the order of all four
        // attendees and which of them carry a connection mark.
        mItem.findViewById(R.id.viewAllAttendeesButton).performClick();
        Intent all = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AttendeesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(7, all.getIntExtra("guideId", 0));
        AttendeesActivity attendees = Robolectric.buildActivity(AttendeesActivity.class, all).setup().get();
        assertEquals("Bea+ Cal Dan+ Ann ", rows((RecyclerView) attendees.findViewById(R.id.attendeesList), 4));
    }
}
