/*
 * Shows a guide's feed in a RecyclerView, filled from a local FeedCache when it has cards and from
 * the feed API otherwise, with swipe-to-refresh for a fresh fetch. A background FeedUpdateThread
 * polls the API once a minute and, when the reported card count exceeds mCurrentFeedVersionCount,
 * hands the new cards to the UI thread and shows an update pill; tapping the pill swaps them in.
 * EventBus events received between onAttach and onDetach edit the adapter and cache in place for
 * created, deleted and updated posts, photo uploads and connection changes. Every path that loads
 * a whole feed goes through feedChangesFound, cacheFeedCards and filterAndSetFeedItems, so the
 * version count, cache and adapter move together.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.component.ComponentButtonPill;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.ui.FeedItemAdapter;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LikeSyncCompleted;
import com.sydato.android.messaging.event.PhotoUploadEvent;
import com.sydato.android.messaging.event.UserSignedOutEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class FeedFragment extends ModuleFragment {
    /**
     * Request code passed to LoginActivity; a RESULT_OK reply with it opens the post editor.
     */
    public static final int LOGIN_REQUEST_CODE = 11;

    /**
     * When true, filterFeedItems also runs filterFeedItemsDebugMode, which keeps only Photos
     * cards.
     */
    private static final boolean FILTER_FEED_ITEMS = false;
    private static final int UPDATE_INTERVAL_MS = 60000;

    /**
     * Number of cards in the currently shown feed, bumped by 0.1 for each card
     * created or deleted locally. When the backend reports a larger count,
     * an update is available.
     */
    private float mCurrentFeedVersionCount = 0;
    /**
     * Card count last reported by a poll whose cards wait behind the update pill; copied into
     * mCurrentFeedVersionCount when the pill is tapped.
     */
    private float mAvailableFeedVersionCount = 0;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FeedItemAdapter mAdapter;
    private RestClient mClient;
    private FloatingActionButton mFloatingActionButton;
    private SwipeRefreshLayout mSwipeContainer;
    private PhotoUploader mPhotoUploader;
    private View mLoadingOverlay;

    private FeedCache mFeedCache;

    /**
     * Cards from the latest poll that found changes, set on the UI thread and applied and cleared
     * by the pill's click handler.
     */
    private List<? super FeedCard> mAvailableFeedUpdateCards;

    private FeedUpdateThread mFeedUpdateThread;

    private ComponentButtonPill mUpdatePill;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_feed,container, false);

        contentView.setBackgroundColor(ColorUtil.darkenColorByAmount(getContext().getResources().getColor(R.color.app_bgd), 0.03F, true));

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.feed_recycler_view);
        mLoadingOverlay = contentView.findViewById(R.id.loading_overlay_feed);
        mFloatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.fabBtn);
        mSwipeContainer = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeContainer);

        // Later code casts the layout manager back to this class to call snapToPosition, so it
        // must stay this type.
        mLayoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new FeedItemAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SessionState sessionState = SessionState.getInstance(getContext());

                // A guest is offered a login first; onActivityResult opens the post editor once
                // login returns RESULT_OK.
                if (!sessionState.isUserLoggedIn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getContext().getResources().getString(R.string.LOGIN_TO_CREATE_POST))
                            .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginActivity.startForResult(FeedFragment.this, LOGIN_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton(R.string.CANCEL, null)
                            .show();
                } else {
                    startCreatePostActivity();
                }
            }
        });

        mUpdatePill = (ComponentButtonPill) contentView.findViewById(R.id.feedUpdatePill);
        mUpdatePill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdatePill.setVisibility(View.GONE);
                // The pending list is cached before filtering, and the adapter gets a filtered
                // copy, so removing check-ins does not shrink the list the cache is written from.
                cacheFeedCards(mAvailableFeedUpdateCards);
                filterAndSetFeedItems(new ArrayList<>(mAvailableFeedUpdateCards));
                // Overrides the count set by cacheFeedCards with the server's count, so the next
                // poll reports changes only if the server count rises past it.
                mCurrentFeedVersionCount = mAvailableFeedVersionCount;

                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                ((LinearLayoutManagerWithCustomScrollers) layoutManager).snapToPosition(0);

                // Cleared after use so a second tap cannot apply the same cards again.
                if (mAvailableFeedUpdateCards != null) {
                    mAvailableFeedUpdateCards.clear();
                }
            }
        });

        mClient = new RestClient("https://feed-service.example/", GetFeedResponse.class, mGetFeedCallback);

        // A pull runs the same async fetch as the first load; mGetFeedCallback stops the spinner
        // on success or failure.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFeedItems();
            }
        });
        mSwipeContainer.setColorSchemeResources(R.color.app_bgd_icon_primary);

        mFeedCache = new FeedCache(getContext(), GlobalsUtil.GUIDE_ID);

        // With cached cards the feed shows at once and no fetch is made here; newer cards come
        // later through the poller and the pill.
        if (mFeedCache == null || !(mFeedCache.count() > 0)) {
            getFeedItems();
        } else {
            List<FeedCard> feedCards = mFeedCache.getCards();
            // Seeds the version count with the cached size, for example 20, so a poll only offers
            // an update when the server reports more than 20 cards.
            mCurrentFeedVersionCount = feedCards.size();
            filterAndSetFeedItems(feedCards);
            onFinishedSettingAllItems();
        }

        // A view made again, as on return from the back stack, stops the earlier view's poller.
        if (mFeedUpdateThread != null) {
            mFeedUpdateThread.interrupt();
        }
        // The Handler is made here on the UI thread, so the poller's posts to it run on that
        // thread.
        mFeedUpdateThread = new FeedUpdateThread(new Handler());
        mFeedUpdateThread.start();

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Interrupting ends the poller's sleep, which quits its Looper so the thread can finish.
        mFeedUpdateThread.interrupt();
        mFeedCache.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Registration lasts from attach to detach; EventBus calls the onEventMainThread methods
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FeedEvent feedEvent) {
        switch (feedEvent.getEventType()) {
            case CHECKED_IN:
            case DELETED: {
                mAdapter.removeItem(feedEvent.getFeedItem());
                mFeedCache.delete(feedEvent.getFeedItem());
                // The fractional bump shifts the threshold without matching a whole count: with 20
                // cards, a delete gives 20.1, so a server count of 20 is ignored and 21 still
                // counts as new.
                mCurrentFeedVersionCount += 0.1;
                break;
            }
            case CREATED: {
                // Adds the new post at adapter position 1 with the COMMENT view type, then scrolls
                // to the top so it is visible.
                mAdapter.addItem(feedEvent.getFeedItem(), FeedAdapterItem.COMMENT, 1);
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                ((LinearLayoutManagerWithCustomScrollers) layoutManager).snapToPosition(0);

                mFeedCache.write(feedEvent.getFeedItem());
                mCurrentFeedVersionCount += 0.1;
                break;
            }
            case JOIN_THE_FUN: {
                // The first album id returned by PhotoAlbumUtil is used as the upload target; the
                // uploader is kept because onActivityResult needs it after the image picker
                // returns.
                List<Long> albumIds = PhotoAlbumUtil.getGuideAlbumIds(this.getContext());

                if (!albumIds.isEmpty()) {
                    Long joinTheFunAlbumId = albumIds.get(0);
                    mPhotoUploader = new PhotoUploader(
                            getGuide(),
                            new Album(joinTheFunAlbumId, (int) GlobalsUtil.GUIDE_ID, -1L));
                    mPhotoUploader.uploadPhoto(this /* fragment */ );
                } else {
                    String albumsMessage = "Join the Fun!" + PhotoAlbumUtil.getGuideAlbumIds(this.getContext()).toString();
                    ToastUtil.showToastBottom(getContext(), albumsMessage);
                }
                break;
            }
            // This case has no break, so after the full redraw control continues into
            // UPDATED_POST.
            case SESSION_UPDATED: {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            case UPDATED_POST: {
                FeedCard card = feedEvent.getFeedItem();
                // Only Posting cards are updated; a null or any other card type stops here.
                if (card == null || !(card instanceof Posting)) {
                    break;
                }
                Posting posting = (Posting) card;
                // A result of -1 means the post is not in the adapter, so nothing is replaced.
                int postItemIndex = mAdapter.findPostItemIndex(posting.getId());
                if (postItemIndex != -1) {
                    // view type COMMENT for posts, ADMIN for any other posting
                    int viewType = posting instanceof Post ? FeedAdapterItem.COMMENT : FeedAdapterItem.ADMIN;
                    mAdapter.changeItem(feedEvent.getFeedItem(), viewType, postItemIndex);
                }
                break;
            }
        }
    }

    public void onEventMainThread(LikeSyncCompleted syncCompleted) {
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(UserSignedOutEvent userSignedOutEvent) {
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PhotoUploadEvent photoUploadEvent) {
        switch (photoUploadEvent.getEventType()) {
            case SUCCESS: {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                ((LinearLayoutManagerWithCustomScrollers) layoutManager).snapToPosition(0);
                break;
            }
            case FAILURE: {
                ToastUtil.showToastBottom(getContext(), R.string.UPLOAD_PHOTO_ERROR);
                break;
            }
        }
    }

    /**
     * Only CHECK_IN and LATEST_CHECK_IN rows are re-set in place at their index; rows with no item
     * or object are skipped.
     */
    public void onEventMainThread(ConnectionChangedEvent connectionChangedEvent) {
        // iterate the adapter items and re-render any that relate to a connection
        List<FeedAdapterItem> allAdapterItems = mAdapter.getAllItems();
        for (int i = 0; i < allAdapterItems.size(); i++) {
            FeedAdapterItem item = allAdapterItems.get(i);
            if (item == null || item.getObject() == null) {
                continue;
            }

            if (item.getViewType() == FeedAdapterItem.CHECK_IN || item.getViewType() == FeedAdapterItem.LATEST_CHECK_IN) {
                mAdapter.changeItem(item, i);
            }
        }
    }

    private RestClient.RestCallback mGetFeedCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // A non-null body that is a GetFeedResponse replaces cache and adapter only when
            // feedChangesFound reports a higher count; either way the loading UI is cleared.
            if (response.body() != null) {
                if (response.body() instanceof GetFeedResponse) {
                    GetFeedResponse feedResponse = (GetFeedResponse) response.body();
                    if (feedChangesFound(feedResponse)) {
                        cacheFeedCards(feedResponse.getCards());
                        filterAndSetFeedItems(feedResponse.getCards());
                    }
                }
            }
            onFinishedSettingAllItems();
        }

        @Override
        public void onFailure(Response<Object> response) {
            // An HTTP error and a thrown exception both end in onApiCallFailure, one with the
            // response message and one with the exception's message.
            onApiCallFailure(response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            onApiCallFailure(t.getLocalizedMessage());
        }
    };

    public void getFeedItems() {
        // Async fetch for the current guide; mGetFeedCallback handles the result.
        mClient.requestAsync(FeedApi.class, "getFeed", GlobalsUtil.GUIDE.getProductIdentifier());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled login or image pick, is dropped before the
        // request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PhotoUploader.PICK_IMAGE_REQUEST_CODE: {
                // Depends on mPhotoUploader set by an earlier JOIN_THE_FUN event that started the
                // pick.
                mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this /* fragment */);
                break;
            }
            case LOGIN_REQUEST_CODE: {
                startCreatePostActivity();
                break;
            }
        }
    }

    private class FeedUpdateThread extends Thread {
        private Handler mUiHandler;

        public FeedUpdateThread(Handler uiHandler) {
            mUiHandler = uiHandler;
        }

        @Override
        public void run() {
            // The thread gets its own Looper so the polling loop can run as a posted task and end
            // by quitting that Looper.
            Looper.prepare();
            Handler handler = new Handler();
            handler.post(
                    new Runnable() {
                        public void run() {
                            try {
                                // Sleep an extra minute if initialized with 0 feed items
                                Thread.sleep(mCurrentFeedVersionCount != 0 ? 0 : UPDATE_INTERVAL_MS );
                                while (true) {
                                    // A synchronous request is made on this background thread; the
                                    // result is cast to GetFeedResponse.
                                    final GetFeedResponse feedResponse = (GetFeedResponse) mClient.requestSync(FeedApi.class, "getFeed", GlobalsUtil.GUIDE.getProductIdentifier());
                                    if (feedChangesFound(feedResponse)) {
                                            // Stored on the UI thread, which reads and clears them.
                                            mUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Count and cards are kept together so a tap applies
                                                    // exactly the cards that raised the count.
                                                    mAvailableFeedVersionCount = feedResponse.getCount();
                                                    mAvailableFeedUpdateCards = feedResponse.getCards();
                                                    mUpdatePill.setVisibility(View.VISIBLE);
                                                }
                                            });
                                    }
                                    Thread.sleep(UPDATE_INTERVAL_MS);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Quitting ends Looper.loop in run, which lets the thread exit.
                                Looper.myLooper().quit();
                            }
                        }
                    }
            );

            Looper.loop();
        }
    }

    private void filterFeedItemsDebugMode(List<? super FeedCard> cards) {
        // Removes every non-Photos card in place through the iterator, avoiding a concurrent
        // modification error.
        Iterator<? super FeedCard> itr = cards.iterator();
        while (itr.hasNext()) {
            Object card = itr.next();
            if (!(card instanceof Photos)) {
                itr.remove();
            }
        }
    }

    /**
     * Removes check-in cards when the current user is attending the guide.
     */
    private void filterFeedItems(List<? super FeedCard> cards) {
        // A null list is left as is; filterAndSetFeedItems then skips the adapter.
        if (cards == null) {
            return;
        }

        if (FILTER_FEED_ITEMS) {
            filterFeedItemsDebugMode(cards);
        }

        // Check-ins are removed in place only for a positive guide id whose attendance is recorded
        // for the current user.
        if (GlobalsUtil.GUIDE_ID > 0 && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
            Iterator<? super FeedCard> itr = cards.iterator();
            while (itr.hasNext()) {
                Object card = itr.next();
                if (card instanceof CheckIn) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Filters the caller's list in place before handing it to the adapter, so callers that still
     * need the whole list pass a copy.
     */
    private void filterAndSetFeedItems(List<? super FeedCard> cards) {
        filterFeedItems(cards);
        if (cards != null) {
            mAdapter.setAllItems(cards);
        }
    }

    private void cacheFeedCards(List<? super FeedCard> cards) {
        // Sets the version count to the full, unfiltered size, for example 25, before any
        // check-ins are removed for display.
        mCurrentFeedVersionCount = cards.size();

        // New cards are written only after deleteAll returns true, so the cache never holds the
        // old and new feed together.
        if (mFeedCache != null && mFeedCache.deleteAll()) {
            mFeedCache.write(cards);
        }
    }

    private boolean feedChangesFound(GetFeedResponse feedResponse) {
        // Changes mean a non-null response with a card list and a count strictly above the current
        // one: at 20.1, a count of 21 qualifies and 20 does not.
        return feedResponse != null &&
                mCurrentFeedVersionCount < feedResponse.getCount()
                && feedResponse.getCards() != null;
    }

    private void startCreatePostActivity() {
        Intent intent = new Intent(getContext(), CreatePostActivity.class);
        // The activity is started through the Context, so NEW_TASK is added to the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Hides the loading overlay, shows the post button and ends the swipe spinner; runs after
     * cache loads and every successful fetch.
     */
    private void onFinishedSettingAllItems() {
        mLoadingOverlay.setVisibility(View.GONE);
        mFloatingActionButton.setVisibility(View.VISIBLE);
        mSwipeContainer.setRefreshing(false);
    }

    private void onApiCallFailure(String errorMessageString) {
        mLoadingOverlay.setVisibility(View.GONE);
        mFloatingActionButton.setVisibility(View.VISIBLE);
        mSwipeContainer.setRefreshing(false);
        // The message goes to RestClient, which handles showing the failure.
        mClient.onApiCallFailure(getContext(), errorMessageString);

        // The adapter is given null only when it has no items, so a feed already on screen stays
        // after a failed refresh.
        if (mAdapter.getItemCount() == 0) {
            mAdapter.setAllItems(null);
        }
    }
}
