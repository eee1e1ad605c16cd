/*
 * Shows one feed posting, either a user post or an admin post passed as an intent extra, along
 * with its comments, a like toggle and a comment composer. onCreate reads the extras and wires up
 * views and listeners, and onResume fills in the header, counts and heart icon from whichever post
 * is set, checking the user post first. Liking and commenting are sent as asynchronous RestClient
 * calls. Their callbacks update the in-memory post, the like and feed caches, and post a sticky
 * FeedEvent for other screens. When the user is signed out, both actions start LoginActivity for a
 * result, and onActivityResult resumes the action that was interrupted.
 */
package com.sydato.android.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.model.AppProfile;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.ui.CommentsAdapter;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.AdminCommentPayload;
import com.sydato.android.rest.payload.CommentPayload;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DeviceUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Response;

public class PostDetailActivity extends ObservableActivity {

    private ImageView mAvatarView;
    private ImageView mPostDetailAdminAvatar;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mPostTimeStampView;
    private TextView mPostStatusMessageView;

    private View mPostLikeContainer;
    private TextView mPostLikeCountView;
    private ImageView mPostLikeIconView;

    private TextView mPostCommentCountView;
    private View mPostCommentCountDivider;
    private EditText mCommentTextView;
    private ImageView mPostCommentIconView;
    private ImageView mPostCommentSubmitIconView;
    private TextView mCharacterCount;

    private RecyclerView mCommentsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /**
     * At most one of these two drives the screen. Every branch tests mUserPost first, so the user
     * post wins if both extras are present.
     */
    private Post mUserPost;
    private AdminPost mAdminPost;
    /**
     * Comes from whichever post is shown and stays null when there are no extras. The same
     * reference goes to CommentsAdapter, and the create-comment callback appends to it.
     */
    private List<Comment> mUserCommentList;
    private RestClient mClient;
    private LikeCache mLikeCache;
    /**
     * Filled in by onResume from the shown post and read by like() and the heart-icon refresh.
     * Until onResume runs it keeps the int default of 0.
     */
    private int mPostId;

    /**
     * Running like total, seeded from the post in onResume. After that only a successful like
     * response changes it, by plus or minus one.
     */
    private int mLikeCount;
    /**
     * Request codes tell onActivityResult which action to resume once login succeeds: 10 reopens
     * the composer and 11 retries the like.
     */
    public static final int LOGIN_REQUEST_CODE_COMMENT = 10;
    public static final int LOGIN_REQUEST_CODE_LIKE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_details);

        // With no extras neither post is set, so every post-specific branch later in the class is
        // skipped.
        Bundle bundle = getIntent().getExtras();
        boolean isPostingComment = false;
        if (bundle != null) {
            mUserPost = bundle.getParcelable("userPost");
            mAdminPost = bundle.getParcelable("adminPost");

            if (mUserPost != null) {
                mUserCommentList = mUserPost.getComments();
            } else if (mAdminPost != null) {
                mUserCommentList = mAdminPost.getComments();
            }

            // Set by callers that want the composer ready as soon as the screen opens; acted on at
            // the end of onCreate.
            isPostingComment = bundle.getBoolean("isPostingComment");
        }

        mAvatarView = (ImageView) findViewById(R.id.postDetailAvatar);
        mPostDetailAdminAvatar = (ImageView) findViewById(R.id.postDetailAdminAvatar);
        mTitleView = (TextView) findViewById(R.id.postDetailTitle);
        mSubtitleView = (TextView) findViewById(R.id.postDetailSubtitle);
        mPostTimeStampView = (TextView) findViewById(R.id.postDetailTime);
        mPostStatusMessageView = (TextView) findViewById(R.id.postDetailMessage);

        mPostLikeContainer = findViewById(R.id.postDetailLikeContainer);
        mPostLikeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
        mPostLikeCountView = (TextView) findViewById(R.id.postDetailLikeCountText);
        mPostLikeIconView = (ImageView) findViewById(R.id.postDetailLikeIcon);

        mPostCommentCountView = (TextView) findViewById(R.id.postDetailCommentCountText);
        mPostCommentCountDivider = findViewById(R.id.postDetailCommentCountDivider);

        mCommentsRecyclerView = (RecyclerView) findViewById(R.id.post_comments_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mCommentsRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same list object that mCreateCommentCallback later appends to and
        // passes back through setAllItems.
        mAdapter = new CommentsAdapter(mUserCommentList);
        mCommentsRecyclerView.setAdapter(mAdapter);

        mCommentTextView = (EditText) findViewById(R.id.postDetailCommentText);
        // The hint uses the footer text colour at 40 percent alpha, the same muted tone as the
        // character counter below.
        mCommentTextView.setHintTextColor(ColorUtil.adjustAlpha(getApplicationContext().getResources().getColor(R.color.footer_text_main), 0.4f));
        mCommentTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onCommentFocus();
                }
            }
        });
        mPostCommentIconView = (ImageView) findViewById(R.id.postDetailCommentIcon);
        mPostCommentIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        mCharacterCount = (TextView) findViewById(R.id.postDetailTextCount);
        mCharacterCount.setTextColor(ColorUtil.adjustAlpha(
            getApplicationContext().getResources().getColor(R.color.footer_text_main), 0.4f));
        // Matches the empty field. The watcher recomputes this text on every edit.
        mCharacterCount.setText("255 characters remaining");
        mCommentTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ten typed characters give 255 - 10 = 245. The value goes negative once the text
                // is longer than 255 characters, because nothing here caps the length.
                int remainingChars = 255 - s.length();
                mCharacterCount.setText(String.format("%s characters remaining", remainingChars));
            }

            public void afterTextChanged(Editable s) {
                // Tinted primary when there is text and secondary when the field is empty. This is
                // only a visual cue: addComment makes its own emptiness check.
                mPostCommentSubmitIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_footer_send, s.length() > 0 ? R.color.footer_icon_primary : R.color.footer_icon_secondary));
            }
        });

        // One client serves both the comment and like requests, and both callbacks also use it to
        // report failures.
        mClient = new RestClient(LikePayload.class);
        mPostCommentSubmitIconView = (ImageView) findViewById(R.id.postDetailSendIcon);
        // The starting tint matches an empty field, the same choice afterTextChanged makes for
        // zero length.
        mPostCommentSubmitIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_footer_send, R.color.footer_icon_secondary));
        mPostCommentSubmitIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        // verifyLoggedIn shows the login dialog and returns false when signed out, so the keyboard
        // opens here only for a signed-in user. After a successful login, onActivityResult opens
        // it instead.
        if (isPostingComment && verifyLoggedIn()) {
            deployKeyboard();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button simply finishes the activity, and any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stays 0 when no post is set, so updateCommentCount hides the count label.
        int commentCount = 0;

        // Signed in, the comment icon shows the current user's avatar; signed out, it shows a
        // muted comment glyph. This runs on every resume, so it catches the change after returning
        // from login.
        if (SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            CurrentUser currentUser = CurrentUserState.getInstance(getApplicationContext()).getData();
            if (currentUser != null) {
                AccountUtil.setAvatarThumbnail(getApplicationContext(), mPostCommentIconView, currentUser.getAvatarUrl(), currentUser.getFirstName(), false);
            }
        } else {
            mPostCommentIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_feed_comment, R.color.footer_icon_secondary));
        }

        if (mUserPost != null) {
            if (mUserPost.getAuthor() != null) {
                // Exactly one of the two avatar views is visible: the author avatar for user
                // posts, the guide icon view for admin posts.
                mPostDetailAdminAvatar.setVisibility(View.GONE);
                mAvatarView.setVisibility(View.VISIBLE);
                AccountUtil.setAvatarThumbnail(getApplicationContext(), mAvatarView, mUserPost.getAuthor().getAvatarUrl(), mUserPost.getAuthor().getFirstName(), false);
                mTitleView.setText(mUserPost.getAuthor().getName(getApplicationContext()));

                if (mUserPost.getAuthor().getAppProfile() != null) {
                    StringBuilder profile = new StringBuilder();
                    AppProfile appProfile = mUserPost.getAuthor().getAppProfile();

                    if (!TextUtils.isEmpty(appProfile.getPosition())) {
                        profile.append(appProfile.getPosition());
                    }

                    // Position P with company C gives "P, C", and C alone gives "C". Neither
                    // leaves the subtitle empty but visible.
                    if (!TextUtils.isEmpty(appProfile.getCompany())) {
                        // Position P with company C gives "P, C", and C alone gives "C". Neither
                        // leaves the subtitle empty but visible.
                        profile.append(profile.length() > 0 ? ", " : "").append(appProfile.getCompany());
                    }

                    mSubtitleView.setText(profile.toString());
                    mSubtitleView.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(mUserPost.getText())) {
                mPostStatusMessageView.setText(mUserPost.getText());
            }

            // User posts are timed from their creation time, while admin posts use their scheduled
            // send time.
            mPostTimeStampView.setText(DateUtil.getTimeDifferenceFromNow(mUserPost.getCreatedAt()));
            mLikeCount = mUserPost.getLikeCount();
            commentCount = mUserPost.getComments().size();
            mPostId = mUserPost.getId();
        } else if (mAdminPost != null) {
            mAvatarView.setVisibility(View.GONE);
            mPostDetailAdminAvatar.setVisibility(View.VISIBLE);

            // The guide icon loads only when the global guide, its summary and a non-empty icon
            // path all exist. Otherwise the admin avatar view keeps whatever image the layout
            // gives it.
            if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
                    Picasso.with(getApplicationContext()).load(GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath)).placeholder(R.drawable.icon).into(mPostDetailAdminAvatar);
            }

            if (!TextUtils.isEmpty(mAdminPost.getTitle())) {
                mTitleView.setText(mAdminPost.getTitle());
            }

            if (!TextUtils.isEmpty(mAdminPost.getMessage())) {
                mPostStatusMessageView.setText(mAdminPost.getMessage());
            }

            mSubtitleView.setVisibility(View.GONE);
            mPostTimeStampView.setText(DateUtil.getTimeDifferenceFromNow(mAdminPost.getScheduledSendTime()));
            mLikeCount = mAdminPost.getLikeCount();
            commentCount = mAdminPost.getComments().size();
            mPostId = mAdminPost.getId();
        }

        // These run for both branches, and with no post they use the current count and a zero
        // comment count.
        setLikeCount(mLikeCount);
        updateFeedHeartIcon();
        updateCommentCount(commentCount);
    }

    /**
     * A positive count uses the plural resource with the number, so 3 gives the LIKES quantity
     * string for 3. Zero or a negative count falls back to the plain LIKE label.
     */
    private void setLikeCount(int likeCount) {
        Resources res = getResources();
        if (likeCount > 0) {
            mPostLikeCountView.setText(res.getQuantityString(R.plurals.LIKES, likeCount, likeCount));
        } else {
            mPostLikeCountView.setText(res.getString(R.string.LIKE));
        }
    }

    /**
     * The count label and the divider are never both visible. A count above zero shows the label
     * and hides the divider, and zero hides the label and shows the divider.
     */
    private void updateCommentCount(int commentCount) {
        mPostCommentCountView.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
        mPostCommentCountDivider.setVisibility(commentCount > 0 ? View.GONE : View.VISIBLE);
        if (commentCount > 0) {
            mPostCommentCountView.setText(getResources().getQuantityString(R.plurals.COMMENTS, commentCount, commentCount));
        }
    }

    /**
     * Runs only when the field gains focus, and does nothing for a signed-in user. Cancel clears
     * focus and hides the soft keyboard, so the field is not left active for a signed-out user.
     */
    private void onCommentFocus() {
        if (!SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            final PostDetailActivity activity = this;
            new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.startForResult(activity, LOGIN_REQUEST_CODE_COMMENT);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCommentTextView.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCommentTextView.getWindowToken(), 0);
                    }
                })
                .show();
        }
    }

    /**
     * Returns at once: false only means not signed in right now. The dialog's login choice
     * finishes later through onActivityResult with the comment request code.
     */
    private boolean verifyLoggedIn() {
        boolean isLoggedIn = true;

        if (!SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            isLoggedIn = false;
            final PostDetailActivity activity = this;

            new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.startForResult(activity, LOGIN_REQUEST_CODE_COMMENT);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
        }

        return isLoggedIn;
    }

    /**
     * On success the body is cast to Comment, tagged with the "comment" card type, appended, and
     * shown through the adapter and count label. Then the field is cleared, the keyboard hidden,
     * the feed cache rewritten and an update event posted.
     */
    private RestClient.RestCallback mCreateCommentCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            if (response.body() != null) {
                Comment comment = (Comment) response.body();
                comment.setCardType("comment");
                mUserCommentList.add(comment);
                ((CommentsAdapter) mAdapter).setAllItems(mUserCommentList);
                updateCommentCount(mUserCommentList.size());
                KeyboardUtil.hideKeyboard(getApplicationContext(), mCommentTextView);
                mCommentTextView.setText("");
                updateFeedCache(getApplicationContext(), mUserPost != null ? mUserPost : mAdminPost);
                // With postSticky, EventBus keeps this event for subscribers that register
                // afterwards, so screens created later still see the updated post.
                EventBus.getDefault().postSticky(new FeedEvent(mUserPost != null ? mUserPost : mAdminPost, FeedEvent.EventType.UPDATED_POST));
            } else {
                ToastUtil.showToastBottom(getApplicationContext(), R.string.ERROR);
            }

            // The submit icon is re-enabled on all three outcomes, undoing the disable in
            // addComment so the user can send again.
            mPostCommentSubmitIconView.setEnabled(true);
        }

        @Override
        public void onFailure(Response<Object> response) {
            mClient.onApiCallFailure(getApplicationContext(), response.message());
            mPostCommentSubmitIconView.setEnabled(true);
        }

        @Override
        public void onFailure(Throwable t) {
            mClient.onApiCallFailure(getApplicationContext(), t.getLocalizedMessage());
            mPostCommentSubmitIconView.setEnabled(true);
        }
    };

    /**
     * Sends only when the field has text. Disabling the submit icon blocks a second send from that
     * icon until a callback re-enables it; the comment icon also calls this method.
     */
    private void addComment() {
        if (!TextUtils.isEmpty(mCommentTextView.getText().toString())) {
            mPostCommentSubmitIconView.setEnabled(false);
            // The auth header is the literal prefix "GBST " followed by the stored session data.
            String gbstHeader = "GBST " + SessionState.getInstance(getApplicationContext()).getData();

            // Stays -1 when no current user is stored. A stored id that is not numeric makes
            // parseInt throw NumberFormatException.
            int authorId = -1;
            final CurrentUser currentUser = CurrentUserState.getInstance(getApplicationContext()).getData();
            if (currentUser != null) {
                authorId = Integer.parseInt(currentUser.getId());

            }
            // The payload class depends on the kind of post. Both carry the guide product
            // identifier, the post id, the comment text and the author id.
            if (mUserPost != null) {
                mClient.requestAsync(FeedApi.class, "createComment", mCreateCommentCallback, gbstHeader, new CommentPayload(GlobalsUtil.GUIDE.getProductIdentifier(), mUserPost.getId(), mCommentTextView.getText().toString(), authorId));
            } else if (mAdminPost != null) {
                mClient.requestAsync(FeedApi.class, "createComment", mCreateCommentCallback, gbstHeader, new AdminCommentPayload(GlobalsUtil.GUIDE.getProductIdentifier(), mAdminPost.getId(), mCommentTextView.getText().toString(), authorId));
            }
        }
    }

    /**
     * When signed out, this starts login with code 11, and onActivityResult calls like() again on
     * success.
     */
    private void like() {
        if (!SessionState.getInstance(getApplicationContext()).isUserLoggedIn()) {
            LoginActivity.startForResult(this, LOGIN_REQUEST_CODE_LIKE);
        } else if (!mLikePending) {
            // A tap while a like request is pending sends nothing.
            mLikePending = true;
            mLikeCache = LikeCache.getLikeCacheForCurrentUser(getApplicationContext());
            // The request likes the post when the cache says it is not yet liked, and unlikes it
            // otherwise. The callback reads mIsLiking to pick the tint and the direction of the
            // count change.
            mIsLiking = mLikeCache != null && !mLikeCache.isPostLiked(mPostId);

            mClient.requestAsync(LikeApi.class, "like", mLikeCallback, SessionState.getInstance(getApplicationContext()).getData(), DeviceUtil.getDeviceId(getApplicationContext()), new LikePayload(mPostId, mUserPost != null ? Like.ContentType.COMMENT : Like.ContentType.ADMIN, mIsLiking));
        }
    }

    /**
     * Direction of the request in flight, written by like() before the call and read by
     * mLikeCallback.
     */
    private boolean mIsLiking = false;
    /**
     * Guard against overlapping like requests. Every callback outcome clears it, so a failed call
     * does not lock the button.
     */
    private boolean mLikePending = false;

    /**
     * The callback clears the pending flag first. It changes counts and caches only when the
     * response has a body, and shows an error toast otherwise.
     */
    private RestClient.RestCallback mLikeCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            mLikePending = false;
            if (response.body() != null) {
                mPostLikeIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_feed_heart, mIsLiking ? R.color.card_icon_primary : R.color.card_icon_secondary));
                // A count of 4 becomes 5 when liking and 3 when unliking. The new value is written
                // back to the post object so the cached and broadcast copies carry it.
                mLikeCount += mIsLiking ? 1 : -1;
                if (mUserPost != null) {
                    mUserPost.setLikeCount(mLikeCount);
                } else {
                    mAdminPost.setLikeCount(mLikeCount);
                }
                setLikeCount(mLikeCount);
                // Stores the new liked state in the per-user like cache, which updateFeedHeartIcon
                // reads on later resumes.
                updateLikeCache(getApplicationContext(), mPostId, mIsLiking);
                updateFeedCache(getApplicationContext(), mUserPost != null ? mUserPost : mAdminPost);
                EventBus.getDefault().postSticky(new FeedEvent(mUserPost != null ? mUserPost : mAdminPost, FeedEvent.EventType.UPDATED_POST));
            } else {
                ToastUtil.showToastBottom(getApplicationContext(), R.string.ERROR);
            }
        }

        @Override
        public void onFailure(Response<Object> response) {
            mLikePending = false;
            mClient.onApiCallFailure(getApplicationContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            mLikePending = false;
            mClient.onApiCallFailure(getApplicationContext(), t.getLocalizedMessage());
        }
    };

    /**
     * Waits 300 ms before focusing the field and asking the input method to show the keyboard. The
     * Runnable is posted to the field itself.
     */
    private void deployKeyboard() {
        mCommentTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentTextView.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCommentTextView, 0);
                }
            }, 300);
    }

    /**
     * Only RESULT_OK resumes anything. After a comment login the heart is refreshed from the new
     * user's like cache and the composer opens; after a like login the like is sent again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
            case LOGIN_REQUEST_CODE_COMMENT:
                updateFeedHeartIcon();
                deployKeyboard();
                break;
            case LOGIN_REQUEST_CODE_LIKE:
                like();
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The like cache is per current user and may be null, in which case the icon keeps its current
     * tint. A liked post is tinted primary and an unliked one secondary.
     */
    private void updateFeedHeartIcon() {
        mLikeCache = LikeCache.getLikeCacheForCurrentUser(getApplicationContext());
        if (mLikeCache != null && mPostId != -1) {
            mPostLikeIconView.setImageDrawable(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_feed_heart, mLikeCache.isPostLiked(mPostId) ? R.color.card_icon_primary : R.color.card_icon_secondary));
        }
    }

    /**
     * Reuses the cached Like for the post, or builds a new one with the post id as object id. It
     * then sets the flag, writes it and closes the cache.
     */
    private void updateLikeCache(Context context, int postId, boolean isLike) {
        mLikeCache = LikeCache.getLikeCacheForCurrentUser(context);
        if (mLikeCache != null) {
            Like like = mLikeCache.getPostLike(postId);
            if (like == null) {
                like = new Like();
                like.setContentType(Like.ContentType.COMMENT);
                like.setObjectId(postId);
            }
            like.setLiked(isLike);
            mLikeCache.write(like);
            mLikeCache.close();
        }
    }

    /**
     * Writes the changed post into the feed cache for the current guide id, so the feed shows the
     * new counts, then closes the cache.
     */
    private void updateFeedCache(Context context, Posting post) {
        FeedCache feedCache = new FeedCache(context, GlobalsUtil.GUIDE_ID);
        if (feedCache != null) {
            feedCache.write(post);
            feedCache.close();
        }
    }
}
