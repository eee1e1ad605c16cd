/*
 * Robolectric tests for the feed's upcoming-session and popular-session cards, for the event and
 * schedule screens they open, and for the queries and loader behind their rows. Each test inserts
 * events into the guide database and schedule items into the app database through DAOs. It then
 * builds a card from JSON, waits for the card's inner list to fill, and drives taps, dialogs,
 * alarms and started activities before checking views and tables. setUp must run first: it sets
 * the static guide to id 7, and every schedule item, intent extra and query below repeats that id.
 */
package com.sydato.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydato.android.BackendTestSupport;
import com.sydato.android.DaoSession;
import com.sydato.android.EventConnection;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.FeedActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.feed.model.card.UpcomingSession;
import com.sydato.android.feed.ui.FeedItemAdapter;
import com.sydato.android.feed.ui.ViewHolderPopularSession;
import com.sydato.android.feed.ui.ViewHolderUpcomingSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.parsing.SqlDateTimeFormatter;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The session cards, their rows and screens, on a guide database filled through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class SessionCardsTest {
    /**
     * Rule-managed backend; its server field links two signed-in users in the connections test.
     */
    @Rule
    public BackendTestSupport mBackend = new BackendTestSupport();
    /**
     * Taken once per test instance. Tests that need times relative to the present use this.
     * Day-based tests use mToday, local midnight of the current day, so their sessions land today
     * or tomorrow whatever the hour.
     */
    private final DateTime mNow = DateTime.now();
    private final DateTime mToday = LocalDate.now().toDateTimeAtStartOfDay();
    private AppCompatActivity mActivity;
    private FrameLayout mParent;
    private DaoSession mApp;
    private MyScheduleItemDao mMySchedule;
    private GuideEventDao mEvents;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        mParent = new FrameLayout(mActivity);
        mActivity.setContentView(mParent);
        // The static guide must be set before the event DAO is fetched below, since that DAO is
        // opened through it. Its id 7 is repeated in GUIDE_ID, in every MyScheduleItem insert and
        // in the intent extras checked later.
        GlobalsUtil.GUIDE = new Guide(mActivity, 7, "guide-7", new Guide.Summary(DateTimeZone.getDefault(), null));
        GlobalsUtil.GUIDE_ID = 7;
        // Schedule items and event connections live in this app database; events and locations
        // live in the guide's own database, fetched next.
        mApp = new GuidebookDatabase(mActivity).newAppSession();
        mMySchedule = mApp.getMyScheduleItemDao();
        mEvents = GlobalsUtil.GUIDE.getDatabase(mActivity).getSession().getGuideEventDao();
    }

    /**
     * Inserts an event lasting exactly one hour, with both ends written by SqlDateTimeFormatter.
     * The event screen test reads back the description "About " plus the name. A session at now
     * plus 125 minutes ends at now plus 185, so two sessions 30 minutes apart overlap.
     */
    private void session(long id, String name, DateTime start, boolean limited) {
        mEvents.insert(new GuideEvent(id, name, "About " + name, start.toString(SqlDateTimeFormatter.get()),
                start.plusHours(1).toString(SqlDateTimeFormatter.get()), 0, limited));
    }

    /**
     * Polls up to 100 times. Each round sleeps 20 ms of real time so background work can finish,
     * then advances the main looper by 20 ms so the callbacks it posted run. After about 2 seconds
     * it asserts the condition and fails if it is still false; a condition that is already true
     * returns at once.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private View upcomingCard(Integer... ids) throws InterruptedException {
        // Arrays.toString of the ids gives a valid JSON array, so ids 1 and 4 yield
        // {"card_type":"upcoming_session","sessions":[1, 4]}.
        UpcomingSession card = new Gson().fromJson("{\"card_type\":\"upcoming_session\",\"sessions\":"
                + Arrays.toString(ids) + "}", UpcomingSession.class);
        RecyclerView.ViewHolder holder = ViewHolderUpcomingSession.create(mParent);
        // Clearing the parent first means each call replaces the previous card, so lookups by id
        // find only the newest one.
        mParent.removeAllViews();
        mParent.addView(holder.itemView);
        ViewHolderUpcomingSession.configure(holder, card);
        RecyclerView list = holder.itemView.findViewById(R.id.upcomingSessionView);
        // Rows load asynchronously; returning before the first child exists would make row lookups
        // return null.
        waitFor(() -> list.getChildCount() > 0);
        return holder.itemView;
    }

    /**
     * Indexes the inner list's laid-out child views.
     */
    private static View row(View card, int position) {
        return ((RecyclerView) card.findViewById(R.id.upcomingSessionView)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tapAdd(View card, int position) {
        row(card, position).findViewById(R.id.scheduleRowAdd).performClick();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown through a posted task appear. If no new dialog was
        // shown, the previous latest one comes back, which the past-session check relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads each item's text from the dialog's list adapter. Tests compare these lists as sets, so
     * item order is not checked.
     */
    private static List<String> menu(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private static void choose(AlertDialog dialog, String item) {
        // Clicks at the position of the item's text, then idles so the click handlers run before
        // the test reads the database.
        dialog.getListView().performItemClick(null, menu(dialog).indexOf(item), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upcomingCardShowsCountTimeAndFirstTwoSessions() throws Exception {
        session(1, "Keynote", mNow.plusMinutes(125), false);
        session(2, "Workshop", mNow.plusMinutes(200), false);
        session(3, "Panel", mNow.plusMinutes(300), false);

        View card = upcomingCard(1, 2, 3);

        // Three ids put a count of 3 in the title, yet the adapter holds only two rows, the first
        // two sessions. A session 125 minutes ahead reads as 2 hours, and lowercasing ignores the
        // case of the time text.
        assertEquals("3 upcoming sessions", text(card, R.id.upcomingSessionTitle));
        assertEquals("in 2 hours", text(card, R.id.upcomingSessionTime).toLowerCase());
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.upcomingSessionView)).getAdapter().getItemCount());
        assertEquals("Keynote", text(row(card, 0), R.id.scheduleRowName));
        assertEquals("Workshop", text(row(card, 1), R.id.scheduleRowName));
    }

    /** The popular card's list, once it shows count rows. */
    private RecyclerView popularCard(MostPopularSessions card, int count) throws InterruptedException {
        RecyclerView.ViewHolder holder = ViewHolderPopularSession.create(mParent);
        // Unlike the upcoming card, this adds to the parent without clearing it.
        mParent.addView(holder.itemView);
        ViewHolderPopularSession.configure(holder, card);
        RecyclerView list = holder.itemView.findViewById(R.id.popularSessionsView);
        // Waits for exactly count rows, so extra sessions also make the wait fail.
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void popularCardListsThePopularSessions() throws Exception {
        session(4, "Popular one", mNow.plusDays(1), false);
        session(5, "Popular two", mNow.plusDays(2), false);
        session(6, "Not popular", mNow.plusDays(1), false);
        // The card lists id 5 before 4, yet rows come out by start time. Session 4, one day ahead,
        // precedes session 5, two days ahead. Session 6 is absent because its id is not in the
        // card.
        RecyclerView list = popularCard(new Gson().fromJson("{\"card_type\":\"most_popular_session\",\"sessions\":[5,4]}",
                MostPopularSessions.class), 2);

        assertEquals("Popular one", text(list.getChildAt(0), R.id.scheduleRowName));
        assertEquals("Popular two", text(list.getChildAt(1), R.id.scheduleRowName));
    }

    @Test
    public void tappingARowOpensTheSession() throws Exception {
        session(1, "Keynote", mNow.plusHours(3), false);
        // The location row is keyed by event id 1, so both the row and the event screen show it.
        GlobalsUtil.GUIDE.getDatabase(mActivity).getSession().getGuideEventLocationDao()
                .insert(new GuideEventLocation(null, 1L, "Hall A"));
        View card = upcomingCard(1);
        assertEquals("Hall A", text(row(card, 0), R.id.scheduleRowLocation));

        row(card, 0).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        // Building the event screen from the started intent checks that the intent carries enough
        // to load the name, location and description.
        View event = Robolectric.buildActivity(EventActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Keynote", text(event, R.id.eventName));
        assertEquals("Hall A", text(event, R.id.eventLocation));
        assertEquals("About Keynote", text(event, R.id.eventDescription));
    }

    @Test
    public void addingGoesThroughConflictAndReminder() throws Exception {
        // Session 2 starts 30 minutes into the one-hour session 1 and is already scheduled, so
        // adding session 1 must raise a conflict naming it. Session 3 has already started, while
        // sessions 4 and 5 lie 30 and 8 days ahead to vary the reminder menu.
        session(1, "Keynote", mNow.plusDays(2), false);
        session(2, "Lunch talk", mNow.plusDays(2).plusMinutes(30), false);
        session(3, "Old session", mNow.minusHours(3), false);
        session(4, "Next month", mNow.plusDays(30), false);
        session(5, "Next week", mNow.plusDays(8), false);
        mMySchedule.insert(new MyScheduleItem(2L, 7, false, 0));
        View card = upcomingCard(1, 4);

        tapAdd(card, 0);
        AlertDialog conflict = latestDialog();
        assertTrue(((TextView) conflict.findViewById(android.R.id.message)).getText().toString().contains("Lunch talk"));
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog reminder = latestDialog();
        // For a session two days ahead, the menu offers only no reminder, one day before and
        // cancel.
        assertEquals(new HashSet<>(Arrays.asList("No reminder", "1 day before", "Cancel")), new HashSet<>(menu(reminder)));
        choose(reminder, "Cancel");
        // Cancelling the reminder menu after accepting the conflict leaves nothing scheduled.
        assertNull(mMySchedule.load(1L));

        tapAdd(card, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(latestDialog(), "1 day before");
        // One day before is stored as 1440 minutes, that is 24 times 60.
        assertEquals(Integer.valueOf(1440), mMySchedule.load(1L).getReminder());
        // Once the row rebinds, the button turns selected and reads Remove.
        waitFor(() -> row(card, 0).findViewById(R.id.scheduleRowAdd).isSelected());
        assertEquals("Remove", text(row(card, 0), R.id.scheduleRowAdd));

        // Row 1 is session 4, 30 days ahead, whose menu adds one hour, one week and two weeks
        // before. Session 5, 8 days ahead, offers only one week before.
        tapAdd(card, 1);
        assertEquals(new HashSet<>(Arrays.asList("No reminder", "1 hour before", "1 day before",
                "1 week before", "2 weeks before", "Cancel")), new HashSet<>(menu(latestDialog())));
        tapAdd(upcomingCard(5), 0);
        assertEquals(new HashSet<>(Arrays.asList("No reminder", "1 week before", "Cancel")), new HashSet<>(menu(latestDialog())));

        // A session that has already started shows no dialog: the latest dialog is the same before
        // and after the tap. The session is scheduled at once with reminder 0.
        View pastCard = upcomingCard(3);
        AlertDialog before = latestDialog();
        tapAdd(pastCard, 0);
        assertEquals(before, latestDialog());
        assertEquals(Integer.valueOf(0), mMySchedule.load(3L).getReminder());
    }

    @Test
    public void chosenReminderNotifiesUntilTheSessionIsRemoved() throws Exception {
        // Cutting the start to whole seconds lets the alarm time match start minus 10 minutes to
        // the millisecond.
        DateTime start = mNow.withMillisOfSecond(0).plusHours(3);
        session(1, "Keynote", start, false);
        View card = upcomingCard(1);
        tapAdd(card, 0);
        choose(latestDialog(), "10 minutes before");
        // Choosing a reminder asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start.minusMinutes(10).getMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Firing the alarm's PendingIntent and idling posts a notification titled with the session
        // name.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Keynote", notification.extras.getString(Notification.EXTRA_TITLE));

        // Tapping a session that is already added removes it, which also cancels its alarm.
        tapAdd(card, 0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void removingTakesItOutAndLimitedAsksFirst() throws Exception {
        // Both sessions are scheduled beforehand with reminder 10; only session 2 is flagged
        // limited.
        session(1, "Keynote", mNow.plusHours(5), false);
        session(2, "Masterclass", mNow.plusHours(7), true);
        mMySchedule.insert(new MyScheduleItem(1L, 7, false, 10));
        mMySchedule.insert(new MyScheduleItem(2L, 7, false, 10));
        View card = upcomingCard(1, 2);

        // A plain session is removed at once, with no dialog.
        tapAdd(card, 0);
        assertNull(mMySchedule.load(1L));
        waitFor(() -> !row(card, 0).findViewById(R.id.scheduleRowAdd).isSelected());

        // A limited session asks first, naming itself, and stays scheduled until the positive
        // button is pressed.
        tapAdd(card, 1);
        AlertDialog unregister = latestDialog();
        assertTrue(((TextView) unregister.findViewById(android.R.id.message)).getText().toString().contains("Masterclass"));
        assertTrue(mMySchedule.load(2L) != null);
        unregister.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mMySchedule.load(2L));
    }

    @Test
    public void viewAllOpensTheScheduleOfTheDay() throws Exception {
        // Times are offsets from today's local midnight, so sessions 1, 2 and 4 fall today and
        // session 3 falls tomorrow.
        session(1, "Morning", mToday.plusHours(10), false);
        session(2, "Noon", mToday.plusHours(12), false);
        session(3, "Tomorrow", mToday.plusDays(1).plusHours(10), false);
        session(4, "Early", mToday.plusHours(5), false);
        // The card shows tomorrow's session, yet the schedule it opens lists today's.
        View card = upcomingCard(3);

        card.findViewById(R.id.viewAllSessions).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("guideId", 0));
        RecyclerView list = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get()
                .findViewById(R.id.upcomingSessionView);
        // Only today's three sessions appear, ordered by start: 5, 10 and 12 hours after midnight.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Early", text(list.getChildAt(0), R.id.scheduleRowName));
        assertEquals("Morning", text(list.getChildAt(1), R.id.scheduleRowName));
        assertEquals("Noon", text(list.getChildAt(2), R.id.scheduleRowName));
    }

    @Test
    public void myScheduleReachesTheConnectionsAndThePopularCard() throws Exception {
        session(1, "Keynote", mNow.plusHours(2), false);
        session(2, "Workshop", mNow.plusHours(4), false);
        int ann = Integer.parseInt(BackendTestSupport.signIn("Ann").getId());
        View card = upcomingCard(1, 2);
        // The first user adds both sessions without reminders, then taps the workshop again, which
        // removes it. Only the keynote stays scheduled.
        tapAdd(card, 0);
        choose(latestDialog(), "No reminder");
        tapAdd(card, 1);
        choose(latestDialog(), "No reminder");
        tapAdd(card, 1);
        // Waits for the backend tasks started by these taps before the second user signs in.
        BackendTestSupport.awaitSerialTasks();

        // Bob, connected with Ann, opens the feed.
        int bob = Integer.parseInt(BackendTestSupport.signIn("Bob").getId());
        // Links the two users on the test server, so the second user's feed reflects the first
        // user's schedule.
        mBackend.server.connect(ann, bob);
        // The guide id and product identifier match the guide built in setUp.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new Intent(mActivity, FeedActivity.class)
                .putExtra(FeedActivity.EXTRA_GUIDE_ID, 7).putExtra(FeedActivity.EXTRA_PRODUCT_IDENTIFIER, "guide-7")).setup().get();
        FeedItemAdapter<?> adapter = (FeedItemAdapter<?>) ((RecyclerView) feed.findViewById(R.id.feed_recycler_view)).getAdapter();
        waitFor(() -> adapter.getItemCount() > 1);
        MostPopularSessions popular = null;
        // Keeps the last MostPopularSessions item in the feed; if there is none, popular stays
        // null.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            popular = adapter.getItem(i) instanceof MostPopularSessions ? (MostPopularSessions) adapter.getItem(i) : popular;
        }
        // Only the keynote is popular, since the workshop was removed again.
        assertEquals("Keynote", text(popularCard(popular, 1).getChildAt(0), R.id.scheduleRowName));

        // The connection row for the first user reaches the app database later, so the test waits
        // for it; the card then counts one connection.
        waitFor(() -> mApp.getEventConnectionDao().count() == 1);
        assertEquals(Long.valueOf(ann), mApp.getEventConnectionDao().loadAll().get(0).getUserId());
        assertEquals("1 connection attending", text(row(upcomingCard(1), 0), R.id.scheduleRowConnections));
    }

    private static List<String> names(List<GuideEvent> events) {
        List<String> names = new ArrayList<>();
        for (GuideEvent event : events) {
            names.add(event.getName());
        }
        return names;
    }

    /**
     * Runs the task and returns the row data from its first callback. The one-element array
     * carries the cursor's row count out of the lambda. The listener must run on the main looper
     * and closes the cursor after counting; if it never fires, the wait fails.
     */
    private List<ScheduleRowData> load(LoadSessionItems task, int[] count) throws Exception {
        List<List<ScheduleRowData>> result = new ArrayList<>();
        task.setListener((Cursor cursor, List<ScheduleRowData> rowData) -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            count[0] = cursor.getCount();
            cursor.close();
            result.add(rowData);
        });
        task.queue();
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void queriesAndLoadsGiveTheDayOrTheIdsAndTheScheduledOnes() throws Exception {
        session(1, "Morning", mToday.plusHours(10), false);
        session(2, "Noon", mToday.plusHours(12), false);
        session(3, "Tomorrow", mToday.plusDays(1).plusHours(10), false);
        // Morning's item has the flag set to true, which drops it from the attending results; Noon
        // and Tomorrow are plain items. The two connection rows both point at event 2, giving the
        // count checked at the end.
        mMySchedule.insert(new MyScheduleItem(2L, 7, false, 0));
        mMySchedule.insert(new MyScheduleItem(3L, 7, false, 0));
        mMySchedule.insert(new MyScheduleItem(1L, 7, true, 0));
        mApp.getEventConnectionDao().insert(new EventConnection(null, 7, 2L, 40L));
        mApp.getEventConnectionDao().insert(new EventConnection(null, 7, 2L, 41L));
        LocalDate today = LocalDate.now();
        // The day query takes today's sessions; the id query takes ids 1 and 3 whatever their day.
        EventsforTrackQuery day = new EventsforTrackQuery(today, 4, 7);
        EventsforTrackQuery ids = new EventsforTrackQuery(today, 4, 7, 1, 3);

        assertEquals(Arrays.asList("Morning", "Noon"), names(day.getAll(mEvents)));
        assertEquals(Arrays.asList("Noon"), names(day.getAttending(mEvents, mMySchedule)));
        assertEquals(Arrays.asList("Morning", "Tomorrow"), names(ids.getAll(mEvents)));
        assertEquals(Arrays.asList("Tomorrow"), names(ids.getAttending(mEvents, mMySchedule)));

        int[] count = new int[1];
        // Loading all for ids 1 and 3 gives a two-row cursor whose second row is Tomorrow.
        List<ScheduleRowData> all = load(LoadSessionItems.getLoadAll(ids, today, 4, GlobalsUtil.GUIDE, mActivity), count);
        assertEquals(2, count[0]);
        assertEquals("Tomorrow", all.get(1).getName());
        // Loading attending for today leaves only Noon, with its two connections counted.
        List<ScheduleRowData> attending = load(LoadSessionItems.getLoadAttending(day, today, 4, GlobalsUtil.GUIDE, mActivity), count);
        assertEquals(1, count[0]);
        assertEquals("Noon", attending.get(0).getName());
        assertEquals(2, attending.get(0).getConnectionCount());
    }
}
