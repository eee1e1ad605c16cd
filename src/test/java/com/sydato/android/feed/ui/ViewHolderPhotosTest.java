/*
 * Tests the photo feed cards, recent and popular, against the backend. card() reads the event-7
 * feed synchronously and picks a card by type, bind() creates a fresh ViewHolderPhotos for it and
 * makes it the parent's only child, and the small helpers read texts, like counts, heart images
 * and the resource a heart was drawn from. The tests cover the count text and slot visibility,
 * liking with and without a session (including the detour through login), the feed and like caches
 * after a like and an unlike, and the intents for opening a photo in the gallery or in the first
 * album.
 */
package com.sydato.android.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderPhotosTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    private ObservableActivity mActivity;
    private FrameLayout mParent;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views added to it are
        // attached and laid out.
        mActivity = Robolectric.buildActivity(ObservableActivity.class).setup().get();
        mParent = new FrameLayout(mActivity);
        mActivity.setContentView(mParent);
        GlobalsUtil.GUIDE_ID = 7;
        // The guide id and guide are static, so each test sets them; cards, caches and album
        // lookups all then use guide 7 and the event-7 feed.
        GlobalsUtil.GUIDE = new Guide(mActivity, 7, "event-7", null);
    }

    /**
     * Returns null when the feed holds no card of that type; bind would then fail on that null.
     */
    private Photos card(String cardType) {
        GetFeedResponse feed = (GetFeedResponse) new RestClient("https://feed-service.example/", GetFeedResponse.class)
                .requestSync(FeedApi.class, "getFeed", "event-7");
        for (FeedCard card : feed.getCards()) {
            if (card.getCardType().equals(cardType)) {
                return (Photos) card;
            }
        }
        return null;
    }

    /**
     * The holder is bound before it is attached, and removeAllViews first leaves exactly one card
     * in the parent after each bind.
     */
    private View bind(Photos photos) {
        ViewHolderPhotos holder = ViewHolderPhotos.create(mParent);
        ViewHolderPhotos.configure(holder, photos.getCardViewType(), photos);
        mParent.removeAllViews();
        mParent.addView(holder.itemView);
        return holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Each heart id names a container holding both the heart image and its count text, so these
     * helpers search inside that container.
     */
    private static String likes(View card, int heartId) {
        return text(card.findViewById(heartId), R.id.feedPhotoLikeCount);
    }

    private static ImageView heart(View card, int heartId) {
        return (ImageView) card.findViewById(heartId).findViewById(R.id.feedPhotoHeart);
    }

    /**
     * Reads the like count of the first photo of the first card that FeedCache holds for guide 7,
     * which a like or unlike is expected to update.
     */
    private int cachedLikes() {
        return ((Photos) new FeedCache(mActivity, 7).getCards().get(0)).getPhotos().get(0).getLikeCount();
    }

    /**
     * The shadow keeps the resource id a drawable was created from, so hearts are compared by
     * R.drawable id rather than by pixels.
     */
    private static int drawableRes(ImageView heart) {
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentCardShowsCountAgeAndSlotsPopularCardNoTime() throws Exception {
        // Each pass adds one photo to album 3 and rebinds from the fresh feed: with n photos the
        // text is the plural form for n, the age is "now", slot 2 shows from n=2 and slot 3 from
        // n=3; for n=2, slots 1 and 2 show and slot 3 does not.
        for (int n = 1; n <= 3; n++) {
            backend.server.addPhoto(3, null);
            View card = bind(card("most_recent_photo"));
            assertEquals(mActivity.getResources().getQuantityString(R.plurals.PHOTOS_ADDED, n, n),
                    text(card, R.id.feedPhotoCardText));
            assertEquals("now", text(card, R.id.feedPhotoCardTime));
                assertEquals(n >= 2, card.findViewById(R.id.feedPhotoCardImageContainer2).getVisibility() == View.VISIBLE);
            assertEquals(n >= 3, card.findViewById(R.id.feedPhotoCardImageContainer3).getVisibility() == View.VISIBLE);
        }

        // A like of the oldest photo: it shows in the third slot and makes the popular card.
        BackendTestSupport.signIn("Ann");
        // Signed in before binding, so the heart click likes at once with no login dialog.
        View card = bind(card("most_recent_photo"));
        // With three photos, slot 3 holds the oldest one; the test waits until its label reads "1
        // Like".
        heart(card, R.id.feedPhotoCardHeart3).performClick();
        BackendTestSupport.waitFor(() -> "1 Like".equals(likes(card, R.id.feedPhotoCardHeart3)));
        // Rebinding from a fresh feed shows that the like reached the server: slot 1 is still
        // unliked and slot 3 carries the one like.
        View recent = bind(card("most_recent_photo"));
        assertEquals("Like", likes(recent, R.id.feedPhotoCardHeart1));
        assertEquals("1 Like", likes(recent, R.id.feedPhotoCardHeart3));

        // The popular card has fixed text, hides its time and puts the single liked photo in its
        // first slot.
        View popularCard = bind(card("most_popular_photo"));
        assertEquals(mActivity.getString(R.string.PHOTOS_POPULAR), text(popularCard, R.id.feedPhotoCardText));
        assertEquals(View.GONE, popularCard.findViewById(R.id.feedPhotoCardTime).getVisibility());
        assertEquals("1 Like", likes(popularCard, R.id.feedPhotoCardHeart1));
    }

    @Test
    public void likeAndUnlikeUpdateHeartCountAndCaches() throws Exception {
        // No one is signed in yet, so the heart click has to go through the login dialog.
        int photoId = backend.server.addPhoto(3, null);
        // Logged out, the login dialog comes first; the like follows a successful sign-in.
        View card = bind(card("most_recent_photo"));
        ImageView heart = heart(card, R.id.feedPhotoCardHeart1);
        heart.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.LOGIN_TO_LIKE_PHOTO), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's work is queued on the main looper, so it is run before LoginActivity
        // is looked for.
        shadowOf(mActivity.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        BackendTestSupport.signIn("Ann");
        // The user is signed in before RESULT_OK is delivered, as a finished login would leave
        // things; the card then carries out the pending like. The heart's tag becomes TRUE once
        // liked and FALSE once unliked, which the waits rely on.
        shadowOf(mActivity).receiveResult(login.intent, Activity.RESULT_OK, null);
        BackendTestSupport.waitFor(() -> Boolean.TRUE.equals(heart.getTag()));

        // A like is expected in five places: the filled heart, the "1 Like" label, the current
        // user's LikeCache, the FeedCache count and the count in the server's feed.
        assertEquals(R.drawable.ic_photo_heart_filled, drawableRes(heart));
        assertEquals("1 Like", likes(card, R.id.feedPhotoCardHeart1));
        assertTrue(LikeCache.getLikeCacheForCurrentUser(mActivity).isPhotoLiked(photoId));
        assertEquals(1, cachedLikes());
        assertEquals(1, card("most_recent_photo").getPhotos().get(0).getLikeCount());

        // A second click on the same heart unlikes, and every one of those five goes back.
        heart.performClick();
        BackendTestSupport.waitFor(() -> Boolean.FALSE.equals(heart.getTag()));
        assertEquals(R.drawable.ic_photo_heart_empty, drawableRes(heart));
        assertEquals("Like", likes(card, R.id.feedPhotoCardHeart1));
        assertFalse(LikeCache.getLikeCacheForCurrentUser(mActivity).isPhotoLiked(photoId));
        assertEquals(0, cachedLikes());
        assertEquals(0, card("most_recent_photo").getPhotos().get(0).getLikeCount());
    }

    @Test
    public void photoOpensGalleryOnItAndViewAllOpensFirstAlbum() throws Exception {
        // The first menu item is a plain web link and not an album, so view-all is expected to
        // skip it and use album 42, the first album entry.
        GlobalsUtil.GUIDE.getDatabase(mActivity).getSession().getGuideMenuItemDao().insertInTx(
                new GuideMenuItem(1L, "https://example.org/venue"),
                new GuideMenuItem(2L, "guide://albums/42"),
                new GuideMenuItem(3L, "guide://albums/43"));
        // Both photos go into album 42, and their ids are kept to check their order in the
        // gallery.
        int first = backend.server.addPhoto(42, null);
        int second = backend.server.addPhoto(42, null);
        View card = bind(card("most_recent_photo"));

        // Clicking the photo in slot 2 opens GalleryActivity; building it from the intent loads
        // the album, and its child views are tagged with the photo ids in upload order.
        card.findViewById(R.id.feedPhotoCardImage2).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewGroup photos = (ViewGroup) gallery.findViewById(R.id.galleryPhotos);
        BackendTestSupport.waitFor(() -> photos.getChildCount() == 2);
        assertEquals(first, photos.getChildAt(0).getTag());
        assertEquals(second, photos.getChildAt(1).getTag());

        // View-all passes album 42 and a photoId of -1, with no particular photo chosen.
        card.findViewById(R.id.viewAllPhotosButton).performClick();
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(42L, intent.getLongExtra("albumId", 0));
        assertEquals(-1, intent.getIntExtra("photoId", 0));

        // A fourth photo has no slot and leaves the first slot's photo to it.
        Photos four = card("most_recent_photo");
        // Adding the list to itself turns two photos into four entries, more than the card has
        // slots for.
        four.getPhotos().addAll(four.getPhotos());
        bind(four).findViewById(R.id.feedPhotoCardImage1).performClick();
        assertEquals(second, shadowOf(mActivity).getNextStartedActivity().getIntExtra("photoId", 0));
    }
}
