/*
 * Tests post and admin post cards, the create screen and the detail screen against the local
 * BackendServer for guide 7, "event-7". setUp makes that guide global and builds an
 * ObservableActivity host. card() binds a single card in the host the way the feed adapter does,
 * open() taps it and builds PostDetailActivity from the intent this starts, and request() calls
 * FeedApi synchronously. Each action is checked on screen, in FeedCache and LikeCache, and on the
 * server through getFeed. Users are switched with signIn and cleared with signOut, and the
 * logged-out cases expect a login dialog or toast.
 */
package com.sydato.android.feed;

import static com.sydato.android.BackendTestSupport.signIn;
import static com.sydato.android.BackendTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.*;
import com.sydato.android.feed.model.card.*;
import com.sydato.android.feed.ui.*;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.*;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.*;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.util.*;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTimeZone;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.List;

/** Post cards and screens against the backend stand-in; the cards live in an ObservableActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    @Rule public BackendTestSupport backend = new BackendTestSupport();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private ObservableActivity mHost;
    private PostDetailActivity mDetail;

    @Before
    public void setUp() {
        // GlobalsUtil holds the guide and its id in static fields, so both are set here to point
        // every screen at guide 7. The summary's icon.png is the file the admin post test writes
        // later.
        GlobalsUtil.GUIDE = new Guide(mContext, 7, "event-7", new Guide.Summary(DateTimeZone.UTC, "icon.png"));
        GlobalsUtil.GUIDE_ID = 7;
        // Clears sticky events so that getStickyEvent in a test sees only events that test caused.
        // The overflow test's wait for a non-null sticky event depends on this.
        EventBus.getDefault().removeAllStickyEvents();
        mHost = Robolectric.buildActivity(ObservableActivity.class).setup().get();
    }

    private Object request(Class<?> responseClass, String method, Object... args) {
        // Builds a new RestClient for each call and blocks until the reply arrives. The arguments
        // are passed to the named FeedApi method, and responseClass is given as GetFeedResponse
        // for getFeed and as null for the other calls.
        return new RestClient("https://builder.example/", responseClass).requestSync(FeedApi.class, method, args);
    }

    private String gbst() {
        return "GBST " + SessionState.getInstance(mContext).getData();
    }

    private Post newPost(String text) {
        // The author id is parsed from the stored user id, so a user must be signed in first.
        return (Post) request(null, "createPost", gbst(), new PostPayload("event-7", 7, text,
                Integer.parseInt(CurrentUserState.getUserId(mContext))));
    }

    /** The post or admin post of that id among the cards (-1: the first admin post), or null. */
    private static Posting find(List<FeedCard> cards, int id) {
        // Returns the first match in list order. An id of -1 selects the first admin post, not a
        // post whose id is -1.
        for (FeedCard card : cards) {
            if (card instanceof Posting && (id == -1 ? card instanceof AdminPost : ((Posting) card).getId() == id)) {
                return (Posting) card;
            }
        }
        return null;
    }

    private Posting fromStandIn(int id) {
        // Reads the server's current feed each time, so a deleted post gives null and like or
        // comment counts show the server's own state.
        return find(((GetFeedResponse) request(GetFeedResponse.class, "getFeed", "event-7")).getCards(), id);
    }

    // The caches share one database handle: each read closes it, as the app's writes do.
    private Posting cached(int id) {
        FeedCache cache = new FeedCache(mContext, 7);
        Posting post = find(cache.getCards(), id);
        cache.close();
        return post;
    }

    private void signOut() {
        // Clearing both stored values makes the app treat the user as logged out.
        SessionState.getInstance(mContext).setData(null);
        CurrentUserState.getInstance(mContext).setData(null);
    }

    private boolean liked(int id) {
        // Reads the like cache of whoever is signed in when this is called, then closes it at
        // once.
        LikeCache cache = LikeCache.getLikeCacheForCurrentUser(mContext);
        boolean liked = cache.isPostLiked(id);
        cache.close();
        return liked;
    }

    private void assertTint(int colorRes, View view) {
        // A tint matches when the drawable's color filter equals an SRC_IN PorterDuffColorFilter
        // of the resource color.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(mContext, colorRes), PorterDuff.Mode.SRC_IN),
                ((ImageView) view).getDrawable().getColorFilter());
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The post's card as FeedItemAdapter makes and binds it, alone in the host. */
    private View card(Posting post) {
        // Each call replaces the host's content with a fresh FrameLayout, so at most one card is
        // shown and the host's findViewById finds that card's views.
        FrameLayout parent = new FrameLayout(mHost);
        mHost.setContentView(parent);
        RecyclerView.ViewHolder holder;
        if (post instanceof Post) {
            // Posts and admin posts each go through their holder's static create and configure
            // methods.
            ViewHolderPost.configure(holder = ViewHolderPost.create(parent), (Post) post);
        } else {
            ViewHolderAdminPost.configure(holder = ViewHolderAdminPost.create(parent), (AdminPost) post);
        }
        parent.addView(holder.itemView);
        return holder.itemView;
    }

    /** Taps the card (or the view of that id on it) and opens the screen that this starts. */
    private void open(Posting post, int tapped) {
        View card = card(post);
        (tapped == 0 ? card : card.findViewById(tapped)).performClick();
        // The detail screen is built from the intent that the tap started, so it is set up from
        // whatever the card passed on.
        mDetail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(mHost).getNextStartedActivity()).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createsAPost() throws Exception {
        signIn("Ada Lovelace");
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.post_text);
        // An empty field leaves the full 255 characters.
        assertEquals("255 characters remaining", text(activity, R.id.footer_text));
        // The menu item exists only after the menu is inflated, so the test polls until it is
        // there and disabled.
        waitFor(() -> activity.findViewById(R.id.menu_post) != null && !activity.findViewById(R.id.menu_post).isEnabled());
        View button = activity.findViewById(R.id.menu_post);
        // The disabled post item is drawn at 40% opacity and the enabled item at full opacity.
        assertEquals(0.4f, button.getAlpha(), 0.001);
        // Three spaces count as text: 252 characters remain and the item enables, so blank text
        // can be sent to the server.
        field.setText("   ");
        assertEquals("252 characters remaining", text(activity, R.id.footer_text));
        assertTrue(button.isEnabled());
        assertEquals(1f, button.getAlpha(), 0.001);

        // The stand-in refuses blank text.
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        // The item is disabled while the request is out and enabled again by the time the
        // refusal's toast appears.
        assertFalse(button.isEnabled());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(button.isEnabled());
        assertFalse(activity.isFinishing());

        field.setText("");
        assertFalse(button.isEnabled());
        field.setText("Hello all");
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        waitFor(activity::isFinishing);
        // The created post is posted as a sticky CREATED event, so it stays readable after the
        // activity has finished.
        FeedEvent event = EventBus.getDefault().getStickyEvent(FeedEvent.class);
        assertEquals(FeedEvent.EventType.CREATED, event.getEventType());
        Post post = (Post) event.getFeedItem();
        assertEquals("comment", post.getCardType());
        assertEquals("Hello all", ((Post) fromStandIn(post.getId())).getText());

        // With no current user stored, posting sends nothing and asks to log in.
        CurrentUserState.getInstance(mContext).setData(null);
        // With the session still stored but no user, the toast is shown right after the click with
        // no wait.
        CreatePostActivity again = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.post_text)).setText("Hi");
        waitFor(() -> again.findViewById(R.id.menu_post) != null && again.findViewById(R.id.menu_post).isEnabled());
        shadowOf(again).clickMenuItem(R.id.menu_post);
        assertEquals(mContext.getString(R.string.LOGIN_TO_CREATE_POST), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsAPostOrAnAdminPostTappedOnItsCard() throws Exception {
        signIn("Ada Lovelace");
        Post post = newPost("Hello");
        // A comment added on the server makes the detail screen show "1 comment" and one row.
        request(null, "createComment", gbst(), new CommentPayload("event-7", post.getId(), "First!", post.getAuthor().getId()));
        Gson gson = new Gson();
        // The post is round-tripped through a JsonObject so the test can add an app_profile that
        // the server does not send. This yields the subtitle "Engineer, Engines".
        JsonObject json = gson.toJsonTree(fromStandIn(post.getId())).getAsJsonObject();
        json.getAsJsonObject("author").add("app_profile", gson.fromJson("{'position':'Engineer','company':'Engines'}", JsonObject.class));
        open(gson.fromJson(json, Post.class), 0);
        assertEquals("Ada Lovelace", text(mDetail, R.id.postDetailTitle));
        assertEquals("Engineer, Engines", text(mDetail, R.id.postDetailSubtitle));
        // Its card's holder, bound again to a post with no text and no profile, shows neither.
        RecyclerView.ViewHolder holder = ViewHolderPost.create(new FrameLayout(mHost));
        ViewHolderPost.configure(holder, gson.fromJson(json, Post.class));
        json.addProperty("text", "");
        json.getAsJsonObject("author").remove("app_profile");
        // Rebinding the same holder checks that the text and the author title are reset, not
        // carried over from the first bind.
        ViewHolderPost.configure(holder, gson.fromJson(json, Post.class));
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.postMessage)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.postAuthorTitle).getVisibility());
        assertEquals("Hello", text(mDetail, R.id.postDetailMessage));
        // A post made moments ago reads "now", and a post with no likes reads plain "Like".
        assertEquals("now", text(mDetail, R.id.postDetailTime));
        assertEquals("Like", text(mDetail, R.id.postDetailLikeCountText));
        assertEquals("1 comment", text(mDetail, R.id.postDetailCommentCountText));
        assertEquals(1, ((RecyclerView) mDetail.findViewById(R.id.post_comments_recycler_view)).getAdapter().getItemCount());
        // Opening by a tap on the card leaves the comment field unfocused, whereas opening from
        // the comment container further down focuses it.
        assertFalse(mDetail.findViewById(R.id.postDetailCommentText).hasFocus());

        // The admin avatar is loaded from the guide bundle's icon.png, so an 8 by 8 PNG is written
        // there first.
        File iconFile = GlobalsUtil.GUIDE.getBundle().getFile("icon.png");
        iconFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(fromStandIn(-1), 0);
        assertEquals("Lunch is served", text(mDetail, R.id.postDetailTitle));
        assertEquals("Lunch is in the main hall until 14:00.", text(mDetail, R.id.postDetailMessage));
        ImageView icon = (ImageView) mDetail.findViewById(R.id.postDetailAdminAvatar);
        // The icon loads off the main thread. The loop runs at most 50 rounds of a 20 ms sleep
        // plus 100 ms of looper time and stops as soon as a BitmapDrawable is set.
        for (int i = 0; i < 50 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, icon.getVisibility());

        open(post, R.id.postCommentContainer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(mDetail.findViewById(R.id.postDetailCommentText).hasFocus());
    }

    @Test
    public void commentsOnAPostAndAnAdminPost() throws Exception {
        signIn("Ada Lovelace");
        // The same comment flow runs for a new post and for the server's first admin post.
        for (Posting post : new Posting[] {newPost("Hello"), fromStandIn(-1)}) {
            open(post, 0);
            EditText field = (EditText) mDetail.findViewById(R.id.postDetailCommentText);
            View send = mDetail.findViewById(R.id.postDetailSendIcon);
            // The send icon is tinted secondary while the field is empty and primary once it holds
            // text. "Nice" leaves 251 of 255 characters.
            assertTint(R.color.footer_icon_secondary, send);
            field.setText("Nice");
            assertEquals("251 characters remaining", text(mDetail, R.id.postDetailTextCount));
            assertTint(R.color.footer_icon_primary, send);

            send.performClick();
            // Sending is asynchronous, and the comment count text changing marks the reply.
            waitFor(() -> "1 comment".equals(text(mDetail, R.id.postDetailCommentCountText)));
            assertEquals(1, ((RecyclerView) mDetail.findViewById(R.id.post_comments_recycler_view)).getAdapter().getItemCount());
            assertEquals("", field.getText().toString());
            assertEquals("Nice", cached(post.getId()).getComments().get(0).getText());
            FeedEvent event = EventBus.getDefault().getStickyEvent(FeedEvent.class);
            assertEquals(FeedEvent.EventType.UPDATED_POST, event.getEventType());
            // The sticky UPDATED_POST event carries the very object that was opened, not a copy.
            assertSame(post, event.getFeedItem());
            assertEquals(1, fromStandIn(post.getId()).getComments().size());
        }

        signOut();
        open(fromStandIn(-1), 0);
        // Logged out, giving the comment field focus shows a login dialog.
        mDetail.findViewById(R.id.postDetailCommentText).requestFocus();
        assertEquals(mContext.getString(R.string.LOGIN_TO_COMMENT_POST), dialogMessage());
    }

    /** Likes and unlikes the post through the like view, checking the heart, the count and the caches. */
    private void likeAndUnlike(Activity activity, View like, int heart, int count, Posting post) throws Exception {
        assertEquals("Like", text(activity, count));
        assertTint(R.color.card_icon_secondary, activity.findViewById(heart));
        // Runs two passes. With likes at 1, a click likes; with likes at 0, a second click
        // unlikes. Each pass checks the count text, the heart tint, LikeCache, FeedCache and the
        // server.
        for (int likes = 1; likes >= 0; likes--) {
            like.performClick();
            String expected = likes == 1 ? "1 Like" : "Like";
            waitFor(() -> expected.equals(text(activity, count)));
            assertTint(likes == 1 ? R.color.card_icon_primary : R.color.card_icon_secondary, activity.findViewById(heart));
            assertEquals(likes == 1, liked(post.getId()));
            assertEquals(likes, cached(post.getId()).getLikeCount());
            assertEquals(likes, fromStandIn(post.getId()).getLikeCount());
        }
    }

    @Test
    public void likesAndUnlikesOnCardsAndTheDetailScreen() throws Exception {
        signIn("Ada Lovelace");
        for (Posting post : new Posting[] {newPost("Hello"), fromStandIn(-1)}) {
            // Post and admin post cards use different like container ids but share the heart icon
            // and count text ids.
            View like = card(post).findViewById(post instanceof Post ? R.id.postLikeContainer : R.id.adminPostLikeContainer);
            // The card is checked first, so the detail screen opened next starts from an unliked
            // post.
            likeAndUnlike(mHost, like, R.id.postHeartIcon, R.id.postHeartText, post);
            open(post, 0);
            likeAndUnlike(mDetail, mDetail.findViewById(R.id.postDetailLikeContainer), R.id.postDetailLikeIcon,
                    R.id.postDetailLikeCountText, post);
        }
    }

    @Test
    public void loggedOutLikesAskToLogInAndAreSentAfterwards() throws Exception {
        signIn("Bob");
        // The post belongs to one user, and the like later comes from a different user who signs
        // in afterwards.
        Post post = newPost("Hi");
        signOut();
        card(post).findViewById(R.id.postLikeContainer).performClick();
        assertEquals(mContext.getString(R.string.LOGIN_TO_LIKE_POST), dialogMessage());
        // Accepting the dialog starts LoginActivity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Signing in before delivering RESULT_OK lets the pending like go out as the newly
        // signed-in user.
        signIn("Ada Lovelace");
        shadowOf(mHost).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor(() -> "1 Like".equals(text(mHost, R.id.postHeartText)));
        assertTrue(liked(post.getId()));

        signIn("Bob");
        Post another = newPost("Again");
        signOut();
        open(another, 0);
        // On the detail screen, a logged-out like starts LoginActivity for a result directly, with
        // no dialog to accept first.
        mDetail.findViewById(R.id.postDetailLikeContainer).performClick();
        login = shadowOf(mDetail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        signIn("Ada Lovelace");
        shadowOf(mDetail).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor(() -> "1 Like".equals(text(mDetail, R.id.postDetailLikeCountText)));
        assertTrue(liked(another.getId()));
    }

    /** Taps the card's overflow icon and the popup's first row, which must read title. */
    private void overflow(Post post, String title) {
        // The popup lists two menu items, and its first title tells an own post ("Delete") from
        // another user's post ("Report").
        card(post).findViewById(R.id.postOverflowIcon).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(title, ((MenuItem) list.getAdapter().getItem(0)).getTitle().toString());
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void overflowDeletesOwnPostsReportsOthersAndAsksLoggedOutUsersToLogIn() throws Exception {
        signIn("Bob");
        Post bobs = newPost("Bob's post");
        signIn("Ada Lovelace");
        Post own = newPost("My post");
        overflow(own, "Delete");
        // Deletion is asynchronous, and the sticky DELETED event carrying the same post object
        // marks that it has finished.
        waitFor(() -> EventBus.getDefault().getStickyEvent(FeedEvent.class) != null);
        FeedEvent event = EventBus.getDefault().getStickyEvent(FeedEvent.class);
        assertEquals(FeedEvent.EventType.DELETED, event.getEventType());
        assertSame(own, event.getFeedItem());
        // find returns null once the post is gone from the server's feed.
        assertNull(fromStandIn(own.getId()));

        overflow(bobs, "Report");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The report toast names the user who is signed in.
        assertEquals("Thank you, Ada Lovelace. The post has been reported.", ShadowToast.getTextOfLatestToast());

        signOut();
        // Logged out, the overflow icon shows a login dialog.
        card(bobs).findViewById(R.id.postOverflowIcon).performClick();
        assertEquals(mContext.getString(R.string.LOGIN_TO_INTERACT_WITH_POST), dialogMessage());
    }
}
