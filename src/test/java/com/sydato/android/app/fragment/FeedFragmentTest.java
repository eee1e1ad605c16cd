/*
 * Exercises FeedActivity's feed fragment against the local BackendServer for guide 1. start()
 * launches the activity and records its controller. The tests then read the recycler's adapter
 * view types, the loading overlay, the update pill, the floating button and FeedCache. The guide
 * written by writeGuide, the signed-in user, the attendance flag, sticky EventBus events and the
 * cache handle are shared across tests. setUp resets the last three, and tearDown destroys every
 * activity started. Events that other screens would send are posted to EventBus directly from the
 * test thread.
 */
package com.sydato.android.app.fragment;

import static com.sydato.android.BackendTestSupport.signIn;
import static com.sydato.android.BackendTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.FeedActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.model.card.*;
import com.sydato.android.feed.ui.*;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.*;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.parsing.SqlDateTimeFormatter;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The feed screen as the launcher starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    /**
     * The rule that runs the backend server. The first test also uses its server object as a
     * monitor around start().
     */
    @Rule public BackendTestSupport backend = new BackendTestSupport();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Every controller started in a test, so tearDown can destroy activities the test left alive.
     * The first test removes the one it destroys itself.
     */
    private final List<ActivityController<FeedActivity>> mStarted = new ArrayList<>();
    private FeedActivity mActivity;
    private RecyclerView mList;
    private FeedItemAdapter mAdapter;

    /**
     * Writes the default guide (id 1) through the app's DAOs: the sessions that the stand-in's
     * session cards name, starting in an hour, and, if asked, a photo album in its menu.
     */
    public static void writeGuide(Context context, boolean withAlbum) {
        // Guide id 1 and key "guide-1" match the guide that the feed requests, the posts and the
        // cache use. The summary sets UTC as the guide's zone.
        Guide guide = new Guide(context, 1, "guide-1", new Guide.Summary(DateTimeZone.UTC, null));
        // Sessions start one hour from now, so they lie in the future whenever the test runs, and
        // they follow one another. Example: event 101 runs from +1h to +2h, 102 from +2h to +3h
        // and 103 from +3h to +4h, each formatted with SqlDateTimeFormatter.
        DateTime start = DateTime.now(DateTimeZone.UTC).plusHours(1);
        String[] names = {"Opening keynote", "Mobile panel", "Closing drinks"};
        for (int i = 0; i < names.length; i++) {
            guide.getDatabase(context).getSession().getGuideEventDao().insertOrReplace(new GuideEvent(101L + i, names[i],
                    "About " + names[i], start.plusHours(i).toString(SqlDateTimeFormatter.get()),
                    start.plusHours(i + 1).toString(SqlDateTimeFormatter.get()), 0, false));
        }
        if (withAlbum) {
            // The tests rely on this album link in the menu. Without it, join the fun only shows a
            // toast; with it, join the fun starts a content picker.
            guide.getDatabase(context).getSession().getGuideMenuItemDao().insertOrReplace(new GuideMenuItem(1L, "guide://albums/5"));
        }
    }

    @Before
    public void setUp() {
        // Sticky events left by an earlier test are cleared so they cannot be read or delivered
        // here.
        EventBus.getDefault().removeAllStickyEvents();
        // Guide 1 starts out not attended. The check-in card expected in the first load depends on
        // this.
        CurrentUserAttendingEvents.getInstance().setAttendance(1, false);
        // The caches of a name share one handle: close what an earlier test left open.
        new FeedCache(mContext, 1).close();
    }

    @After
    public void tearDown() {
        for (ActivityController<FeedActivity> controller : mStarted) {
            controller.destroy();
        }
    }

    /**
     * Builds and fully sets up a FeedActivity, then keeps its recycler and FeedItemAdapter for the
     * helpers below. The controller is kept for tearDown.
     */
    private void start() {
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class);
        mStarted.add(controller);
        mActivity = controller.setup().get();
        mList = (RecyclerView) mActivity.findViewById(R.id.feed_recycler_view);
        mAdapter = (FeedItemAdapter) mList.getAdapter();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Holds the view type at each position, banner row included, so a whole list can be compared
     * in one array assertion.
     */
    private int[] viewTypes() {
        int[] types = new int[mAdapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = mAdapter.getItemViewType(i);
        }
        return types;
    }

    /**
     * Opens a fresh FeedCache for guide 1 and closes it again, so the test never keeps the shared
     * handle open while the fragment writes.
     */
    private int cachedCount() {
        FeedCache cache = new FeedCache(mContext, 1);
        int count = cache.count();
        cache.close();
        return count;
    }

    /**
     * Creates a post in guide 1 on the server, using the stored session as a GBST token. The
     * current user id is parsed as an int, so a user must be signed in first.
     */
    private Post createPost(String text) {
        return (Post) new RestClient("https://builder.example/", (Class<?>) null).requestSync(FeedApi.class, "createPost",
                "GBST " + SessionState.getInstance(mContext).getData(),
                new PostPayload("guide-1", 1, text, Integer.parseInt(CurrentUserState.getUserId(mContext))));
    }

    @Test
    public void opensFeedThenShowsCacheAndPollsForUpdates() throws Exception {
        writeGuide(mContext, false);
        // start() and the overlay check run inside a block synchronized on backend.server, before
        // any wait, while the first load is still pending.
        synchronized (backend.server) {
            start();
            assertEquals(View.VISIBLE, view(R.id.loading_overlay_feed).getVisibility());
        }
        waitFor(() -> view(R.id.loading_overlay_feed).getVisibility() == View.GONE);
        // The banner, then the stand-in's cards by score: two admin posts, the upcoming sessions,
        // check-in and join the fun.
        assertArrayEquals(new int[] {0, 2, 2, 9, 4, 3}, viewTypes());
        // Binding each row to a newly created holder checks that every view type maps to the
        // expected ViewHolder class.
        Class<?>[] holders = {ViewHolderFeedBanner.class, ViewHolderAdminPost.class, ViewHolderAdminPost.class,
                ViewHolderUpcomingSession.class, CheckInCardViewHolder.class, JoinTheFunViewHolder.class};
        for (int i = 0; i < holders.length; i++) {
            RecyclerView.ViewHolder holder = mAdapter.createViewHolder(mList, mAdapter.getItemViewType(i));
            mAdapter.bindViewHolder(holder, i);
            assertEquals(holders[i], holder.getClass());
        }
        assertEquals(View.VISIBLE, view(R.id.fabBtn).getVisibility());
        // The cache holds only the five cards. The banner at position 0 is an adapter row, not a
        // cached card.
        assertEquals(5, cachedCount());
        // The first activity is destroyed now and its controller removed, so tearDown does not
        // destroy it a second time.
        mStarted.remove(0).destroy();

        // The next start shows the cached cards at once, in the feed's order and without check-in
        // for an attendee, and
        // its poll finds the stand-in's newer feed.
        signIn("Ann");
        // The new post exists only on the server, so the cached start below cannot show it until
        // the poll finds it.
        Post post = createPost("Hello");
        // Marking guide 1 as attended is what drops the check-in card (type 4) from the cached
        // list below.
        CurrentUserAttendingEvents.getInstance().setAttendance(1, true);
        start();
        // The overlay is already hidden right after setup because the cached cards are shown at
        // once.
        assertEquals(View.GONE, view(R.id.loading_overlay_feed).getVisibility());
        assertArrayEquals(new int[] {0, 2, 2, 9, 3}, viewTypes());
        // The pill appears once the background poll sees a feed that differs from the one shown.
        waitFor(() -> view(R.id.feedUpdatePill).getVisibility() == View.VISIBLE);
        // Scrolling away first lets the test check that tapping the pill returns the list to the
        // top.
        mList.scrollToPosition(4);
        view(R.id.feedUpdatePill).performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.feedUpdatePill).getVisibility());
        // After the tap, the new post (type 1) sits directly under the banner, ahead of the two
        // admin posts.
        assertArrayEquals(new int[] {0, 1, 2, 2, 9, 3}, viewTypes());
        assertEquals(post.getId(), ((Post) mAdapter.getItem(1)).getId());
        assertEquals(0, ((LinearLayoutManager) mList.getLayoutManager()).findFirstVisibleItemPosition());

        // A view made again, as on return from the back stack, stops the earlier view's poller.
        FeedFragment fragment = (FeedFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        // The poller thread is a private field, so it is read by reflection. It is captured before
        // the view is recreated so the old thread can be watched afterwards.
        Field poller = FeedFragment.class.getDeclaredField("mFeedUpdateThread");
        poller.setAccessible(true);
        Thread first = (Thread) poller.get(fragment);
        // Detaching and reattaching with commitNow recreates the fragment's view synchronously.
        // The test then waits for the earlier poller thread to end.
        mActivity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        mActivity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        waitFor(() -> !first.isAlive());
    }

    @Test
    public void adaptersReportTheRowsTheyInsertAndRemove() {
        List<String> events = new ArrayList<>();
        // Records every insert and remove notice from both adapters below, in order, as
        // "+start,count" or "-start,count".
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "," + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "," + count);
            }
        };
        FeedItemAdapter<FeedCard> feed = new FeedItemAdapter<>(mContext);
        feed.setAllItems(new ArrayList<FeedCard>());
        feed.registerAdapterDataObserver(observer);
        Post post = new Post();
        post.setCardType("comment");
        // Positions count the banner row; a card appended to an empty feed goes above its empty row.
        feed.addItem(post, 1);
        feed.addItems(Arrays.asList(new FeedAdapterItem(post, 1), new FeedAdapterItem(post, 1)), 2);
        feed.removeItemsInRange(2, 2);
        assertEquals(3, feed.getItemCount());
        assertEquals(11, feed.getItemViewType(2));

        // The comments adapter has no banner row. It starts with one comment, reports +1,2 for the
        // two added at 1, then -0,2 when the first two are removed.
        CommentsAdapter comments = new CommentsAdapter(new ArrayList<>(Arrays.asList(new Comment())));
        comments.registerAdapterDataObserver(observer);
        comments.addItems(Arrays.asList(new Comment(), new Comment()), 1);
        comments.removeItemsInRange(0, 2);
        assertEquals(Arrays.asList("+1,1", "+2,2", "-2,2", "+1,2", "-0,2"), events);
    }

    @Test
    public void failedRequestLeavesEmptyFeedThatTakesTheFirstPost() throws Exception {
        // The URL is saved and set as backend.url only after the server stops, so the fragment's
        // request goes to an address with nothing listening and fails.
        String url = BackendServer.baseUrl();
        BackendServer.stop();
        System.setProperty("backend.url", url);
        start();
        waitFor(() -> view(R.id.loading_overlay_feed).getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A failed load leaves only the banner and the empty row (type 11).
        assertArrayEquals(new int[] {0, 11}, viewTypes());

        Post post = new Post();
        post.setCardType("comment");
        // The assertion right after posting relies on the event being handled on the posting
        // thread before post() returns.
        EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.CREATED));
        assertSame(post, mAdapter.getItem(1));
        Post updated = new Post();
        updated.setCardType("comment");
        updated.setLikeCount(1);
        // UPDATED_POST puts the new object at position 1 in place of the old one, which is why
        // assertSame is used rather than a field check.
        EventBus.getDefault().post(new FeedEvent(updated, FeedEvent.EventType.UPDATED_POST));
        assertSame(updated, mAdapter.getItem(1));

        // With no photo album, join the fun only says so.
        EventBus.getDefault().post(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Join the Fun!"));
    }

    @Test
    public void pullToRefreshLoadsTheFeedAgain() throws Exception {
        // Six rows: the banner and the five cards of the first load.
        start();
        waitFor(() -> mAdapter.getItemCount() == 6);
        signIn("Ann");
        createPost("Fresh");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its refresh listener in a private field, so the test calls it
        // through reflection after setRefreshing(true), as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The seventh row is the post created after the first load.
        assertEquals(7, mAdapter.getItemCount());
    }

    @Test
    public void floatingButtonAsksLoggedOutUserToLogInThenCreatesPost() throws Exception {
        start();
        waitFor(() -> mAdapter.getItemCount() == 6);
        // Logged out, the button shows a login dialog. Its positive button starts LoginActivity.
        view(R.id.fabBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.LOGIN_TO_CREATE_POST), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signing in before delivering RESULT_OK makes the result a successful login, after which
        // the fragment goes on to start CreatePostActivity.
        signIn("Ann");
        shadowOf(mActivity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(CreatePostActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // Now logged in, the button starts CreatePostActivity directly, and that activity is built
        // from the started intent.
        view(R.id.fabBtn).performClick();
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.post_text)).setText("First!");
        // The post menu item appears only once the menu is inflated and enables only after text is
        // entered, so the test polls for both.
        waitFor(() -> create.findViewById(R.id.menu_post) != null && create.findViewById(R.id.menu_post).isEnabled());
        shadowOf(create).clickMenuItem(R.id.menu_post);
        // The created post arrives at position 1, under the banner, without a reload being
        // triggered by the test.
        waitFor(() -> mAdapter.getItem(1) instanceof Post);
        assertEquals("First!", ((Post) mAdapter.getItem(1)).getText());
    }

    @Test
    public void eventsFromOtherScreensReachTheList() throws Exception {
        writeGuide(mContext, true);
        signIn("Ann");
        Post post = createPost("Mine");
        start();
        // Seven rows: the banner, the user's post and five server cards. Position 5 holds the
        // check-in card.
        waitFor(() -> mAdapter.getItemCount() == 7);
        // changes[0] counts full data-set changes and changes[1] counts range changes.
        int[] changes = new int[2];
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes[1]++;
            }
        });
        EventBus.getDefault().post(new LikeSyncCompleted());
        EventBus.getDefault().post(new UserSignedOutEvent());
        EventBus.getDefault().post(new ConnectionChangedEvent());
        // Between them the three events cause two full changes and one range change. The assertion
        // does not tie each count to a particular event.
        assertArrayEquals(new int[] {2, 1}, changes);

        post.setLikeCount(3);
        // The same post object, carrying a new like count, updates row 1.
        EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.UPDATED_POST));
        assertEquals(3, ((Post) mAdapter.getItem(1)).getLikeCount());
        // Checking in removes the check-in card at position 5, and deleting the post removes row
        // 1, which gives the array below.
        EventBus.getDefault().post(new FeedEvent((FeedCard) mAdapter.getItem(5), FeedEvent.EventType.CHECKED_IN));
        EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.DELETED));
        assertArrayEquals(new int[] {0, 2, 2, 9, 3}, viewTypes());
        // FeedCache follows both removals and keeps four cards, the banner not being a card.
        assertEquals(4, cachedCount());

        EventBus.getDefault().post(new PhotoUploadEvent(PhotoUploadEvent.EventType.FAILURE));
        assertEquals(mActivity.getString(R.string.UPLOAD_PHOTO_ERROR), ShadowToast.getTextOfLatestToast());
        // Scrolls away so a successful upload can be seen to bring the list back to the top.
        mList.scrollToPosition(4);
        EventBus.getDefault().post(new PhotoUploadEvent(PhotoUploadEvent.EventType.SUCCESS));
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) mList.getLayoutManager()).findFirstVisibleItemPosition());

        EventBus.getDefault().post(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
        // With an album in the guide menu, join the fun starts a content picker instead of showing
        // the toast.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(mActivity).getNextStartedActivity().getAction());
    }
}
