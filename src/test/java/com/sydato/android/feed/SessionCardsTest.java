package com.sydato.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.feed.model.card.UpcomingSession;
import com.sydato.android.feed.ui.ViewHolderPopularSession;
import com.sydato.android.feed.ui.ViewHolderUpcomingSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.parsing.SqlDateTimeFormatter;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionCardsTest {
    private AppCompatActivity mActivity;
    private FrameLayout mParent;
    private MyScheduleItemDao mMySchedule;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        mParent = new FrameLayout(mActivity);
        mActivity.setContentView(mParent);
        GlobalsUtil.GUIDE = new Guide(mActivity, 7, "guide-7", new Guide.Summary(DateTimeZone.getDefault(), null));
        GlobalsUtil.GUIDE_ID = 7;
        mMySchedule = new GuidebookDatabase(mActivity).newAppSession().getMyScheduleItemDao();
    }

    /** Puts a session into the current guide's database. */
    static void session(long id, String name, DateTime start, int minutes, boolean limited) {
        GuideEvent event = new GuideEvent(id, name, "About " + name, start.toString(SqlDateTimeFormatter.get()),
                start.plusMinutes(minutes).toString(SqlDateTimeFormatter.get()), 0, limited);
        GlobalsUtil.GUIDE.getDatabase(RuntimeEnvironment.getApplication()).getSession().getGuideEventDao().insert(event);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void upcomingCardShowsCountTimeAndFirstTwoSessions() throws Exception {
        DateTime now = DateTime.now();
        session(1, "Keynote", now.plusMinutes(125), 60, false);
        session(2, "Workshop", now.plusMinutes(200), 60, false);
        session(3, "Panel", now.plusMinutes(300), 60, false);

        View card = upcomingCard(1, 2, 3);

        assertEquals("3 upcoming sessions", text(card, R.id.upcomingSessionTitle));
        assertEquals("in 2 hours", text(card, R.id.upcomingSessionTime).toLowerCase());
        RecyclerView list = card.findViewById(R.id.upcomingSessionView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Keynote", text(row(card, 0), R.id.scheduleRowName));
        assertEquals("Workshop", text(row(card, 1), R.id.scheduleRowName));
    }

    @Test
    public void popularCardListsThePopularSessions() throws Exception {
        session(4, "Popular one", DateTime.now().plusDays(1), 60, false);
        session(5, "Popular two", DateTime.now().plusDays(2), 60, false);
        session(6, "Not popular", DateTime.now().plusDays(1), 30, false);
        MostPopularSessions card = new Gson().fromJson("{\"card_type\":\"most_popular_session\",\"sessions\":[5,4]}",
                MostPopularSessions.class);
        RecyclerView.ViewHolder holder = ViewHolderPopularSession.create(mParent);
        mParent.addView(holder.itemView);
        ViewHolderPopularSession.configure(holder, card);
        final RecyclerView list = holder.itemView.findViewById(R.id.popularSessionsView);
        waitFor(() -> list.getChildCount() == 2);

        assertEquals("Popular one", text(list.getChildAt(0), R.id.scheduleRowName));
        assertEquals("Popular two", text(list.getChildAt(1), R.id.scheduleRowName));
    }

    @Test
    public void tappingARowOpensTheSession() throws Exception {
        session(1, "Keynote", DateTime.now().plusHours(3), 60, false);
        GlobalsUtil.GUIDE.getDatabase(mActivity).getSession().getGuideEventLocationDao()
                .insert(new GuideEventLocation(null, 1L, "Hall A"));
        View card = upcomingCard(1);
        assertEquals("Hall A", text(row(card, 0), R.id.scheduleRowLocation));

        row(card, 0).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertEquals("Keynote", text(event.getWindow().getDecorView(), R.id.eventName));
        assertEquals("Hall A", text(event.getWindow().getDecorView(), R.id.eventLocation));
        assertEquals("About Keynote", text(event.getWindow().getDecorView(), R.id.eventDescription));
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> menu(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) list.getAdapter().getItem(i);
        }
        return Arrays.asList(items);
    }

    private static void choose(AlertDialog dialog, String item) {
        ListView list = dialog.getListView();
        list.performItemClick(null, menu(dialog).indexOf(item), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingGoesThroughConflictAndReminder() throws Exception {
        DateTime start = DateTime.now().plusDays(2);
        session(1, "Keynote", start, 60, false);
        session(2, "Lunch talk", start.plusMinutes(30), 60, false);
        session(3, "Old session", DateTime.now().minusHours(3), 60, false);
        session(4, "Next month", DateTime.now().plusDays(30), 60, false);
        mMySchedule.insert(new MyScheduleItem(2L, 7, false, 0));
        View card = upcomingCard(1, 4);

        row(card, 0).findViewById(R.id.scheduleRowAdd).performClick();
        AlertDialog conflict = latestDialog();
        assertTrue(((TextView) conflict.findViewById(android.R.id.message)).getText().toString().contains("Lunch talk"));
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog reminder = latestDialog();
        assertEquals(new HashSet<>(Arrays.asList("No reminder", "10 minutes before", "15 minutes before",
                "30 minutes before", "1 hour before", "Cancel")), new HashSet<>(menu(reminder)));
        choose(reminder, "Cancel");
        assertEquals(null, mMySchedule.load(1L));

        row(card, 0).findViewById(R.id.scheduleRowAdd).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(latestDialog(), "15 minutes before");
        assertEquals(Integer.valueOf(15), mMySchedule.load(1L).getReminder());
        waitFor(() -> row(card, 0).findViewById(R.id.scheduleRowAdd).isSelected());
        assertEquals("Remove", text(row(card, 0), R.id.scheduleRowAdd));

        row(card, 1).findViewById(R.id.scheduleRowAdd).performClick();
        assertEquals(new HashSet<>(Arrays.asList("No reminder", "1 hour before", "1 day before",
                "1 week before", "2 weeks before", "Cancel")), new HashSet<>(menu(latestDialog())));

        View pastCard = upcomingCard(3);
        AlertDialog before = latestDialog();
        row(pastCard, 0).findViewById(R.id.scheduleRowAdd).performClick();
        assertEquals(before, latestDialog());
        assertEquals(Integer.valueOf(0), mMySchedule.load(3L).getReminder());
    }

    @Test
    public void removingTakesItOutAndLimitedAsksFirst() throws Exception {
        session(1, "Keynote", DateTime.now().plusHours(5), 60, false);
        session(2, "Masterclass", DateTime.now().plusHours(7), 60, true);
        mMySchedule.insert(new MyScheduleItem(1L, 7, false, 10));
        mMySchedule.insert(new MyScheduleItem(2L, 7, false, 10));
        View card = upcomingCard(1, 2);

        row(card, 0).findViewById(R.id.scheduleRowAdd).performClick();
        assertEquals(null, mMySchedule.load(1L));
        waitFor(() -> !row(card, 0).findViewById(R.id.scheduleRowAdd).isSelected());

        row(card, 1).findViewById(R.id.scheduleRowAdd).performClick();
        AlertDialog unregister = latestDialog();
        assertTrue(((TextView) unregister.findViewById(android.R.id.message)).getText().toString().contains("Masterclass"));
        assertTrue(mMySchedule.load(2L) != null);
        unregister.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, mMySchedule.load(2L));
        assertFalse(row(card, 1).findViewById(R.id.scheduleRowAdd).isSelected());
    }

    @Test
    public void viewAllOpensTheScheduleOfTheDay() throws Exception {
        DateTime today = LocalDate.now().toDateTimeAtStartOfDay();
        session(1, "Morning", today.plusHours(10), 60, false);
        session(2, "Noon", today.plusHours(12), 60, false);
        session(3, "Tomorrow", today.plusDays(1).plusHours(10), 60, false);
        View card = upcomingCard(3);

        card.findViewById(R.id.viewAllSessions).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("guideId", 0));
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        final RecyclerView list = schedule.findViewById(R.id.upcomingSessionView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Morning", text(list.getChildAt(0), R.id.scheduleRowName));
        assertEquals("Noon", text(list.getChildAt(1), R.id.scheduleRowName));
    }

    private View upcomingCard(Integer... ids) throws InterruptedException {
        UpcomingSession card = new Gson().fromJson("{\"card_type\":\"upcoming_session\",\"sessions\":"
                + Arrays.toString(ids) + "}", UpcomingSession.class);
        RecyclerView.ViewHolder holder = ViewHolderUpcomingSession.create(mParent);
        mParent.removeAllViews();
        mParent.addView(holder.itemView);
        ViewHolderUpcomingSession.configure(holder, card);
        final RecyclerView list = holder.itemView.findViewById(R.id.upcomingSessionView);
        waitFor(() -> list.getChildCount() > 0);
        return holder.itemView;
    }

    private static View row(View card, int position) {
        return ((RecyclerView) card.findViewById(R.id.upcomingSessionView)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
