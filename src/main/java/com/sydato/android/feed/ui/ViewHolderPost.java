/*
 * Binds a feed post to its card and handles liking it. configure fills in the text, the author's
 * name, avatar and title, the relative time, the heart tint from the user's LikeCache, and the
 * like and comment labels, then wires the click targets. Taps on the like area go through
 * likePost. A logged-out user gets a dialog; choosing to log in registers a one-shot activity
 * observer and starts LoginActivity for a result, and a successful login calls likePost again. A
 * logged-in user's tap sends a like or unlike request, and a successful reply updates the heart,
 * the count, LikeCache and FeedCache. The login path casts the context to Activity and
 * ObservableActivity.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.PostDetailActivity;
import com.sydato.android.feed.model.AppProfile;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DeviceUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import retrofit2.Response;

public class ViewHolderPost extends RecyclerView.ViewHolder {
    /**
     * Static fields hold the caches last opened by updateLikeCache and updateFeedCache. configure
     * uses its own local LikeCache, which shadows this field.
     */
    private static LikeCache likeCache;
    private static FeedCache feedCache;
    /**
     * The observer checks this request code, so only the login started from likePost re-triggers
     * the like.
     */
    private static final int LOGIN_REQUEST_CODE_LIKE = 11;

    public ViewHolderPost(View itemView) {
        super(itemView);
    }

    public static ViewHolderPost create(ViewGroup parent) {
        return new ViewHolderPost(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_post, parent, false));
    }

    public static void configure(RecyclerView.ViewHolder viewHolder, final Post post) {
        // Empty text is cleared explicitly, because recycled holders would otherwise show the
        // previous post's message.
        if (!TextUtils.isEmpty(post.getText())) {// Post Text
            TextView messageText = (TextView) viewHolder.itemView.findViewById(R.id.postMessage);
            messageText.setText(post.getText());
        } else {
            ((TextView) viewHolder.itemView.findViewById(R.id.postMessage)).setText("");
        }

        // With no author, the name, avatar and title views are not touched by this call.
        if (post.getAuthor() != null) { // Post Author
            TextView nameText = (TextView) viewHolder.itemView.findViewById(R.id.postAuthorName);
            nameText.setText(post.getAuthor().getName(viewHolder.itemView.getContext()));

            ImageView avatar = (ImageView) viewHolder.itemView.findViewById(R.id.postAvatar);
            AccountUtil.setAvatarThumbnail(viewHolder.itemView.getContext(), avatar,
                    post.getAuthor().getAvatarUrl(), post.getAuthor().getFirstName(), false);

            if (post.getAuthor().getAppProfile() != null) {
                // Position and company are joined with ", "; for example, position "Designer" and
                // company "Studio" give "Designer, Studio", and "Studio" alone gives "Studio".
                StringBuilder profile = new StringBuilder();
                AppProfile appProfile = post.getAuthor().getAppProfile();
                if (!TextUtils.isEmpty(appProfile.getPosition())) {
                    profile.append(appProfile.getPosition());
                }
                if (!TextUtils.isEmpty(appProfile.getCompany())) {
                    profile.append(profile.length() > 0 ? ", " : "").append(appProfile.getCompany());
                }
                TextView profileText = (TextView) viewHolder.itemView.findViewById(R.id.postAuthorTitle);
                profileText.setText(profile.toString());
                profileText.setVisibility(View.VISIBLE);
            } else {
                // The title line is hidden entirely when the author has no app profile.
                viewHolder.itemView.findViewById(R.id.postAuthorTitle).setVisibility(View.GONE);
            }
        }
        TextView timeText = (TextView) viewHolder.itemView.findViewById(R.id.postTime); //Post time
        timeText.setText(DateUtil.getTimeDifferenceFromNow(post.getCreatedAt()));

        ImageView likeView = (ImageView) viewHolder.itemView.findViewById(R.id.postHeartIcon); //Set Current Like State
        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(viewHolder.itemView.getContext());
        // The heart is tinted primary only when a cache exists and it records this post as liked.
        // A null cache shows the unliked tint.
        likeView.setImageDrawable(DrawableUtil.tint(viewHolder.itemView.getContext(), R.drawable.ic_feed_heart,
                likeCache != null && likeCache.isPostLiked(post.getId()) ? R.color.card_icon_primary : R.color.card_icon_secondary));

        TextView likeCountTextView = (TextView) viewHolder.itemView.findViewById(R.id.postHeartText);

        Resources res = likeView.getResources();
        setLikeCount(likeCountTextView, post.getLikeCount());

        TextView commentTextView = (TextView) viewHolder.itemView.findViewById(R.id.postCommentText);
        // A null or empty comment list shows the singular COMMENT label. Otherwise the plural
        // resource is given the count; for example, 3 comments selects the plural form formatted
        // with 3.
        if (post.getComments() != null){
            int commentsCount = post.getComments().size();
            if(commentsCount > 0){
                String commentsText = res.getQuantityString(R.plurals.COMMENTS, commentsCount, commentsCount);
                commentTextView.setText(commentsText);

            }else{
                commentTextView.setText(res.getString(R.string.COMMENT));
            }
        }else{
            commentTextView.setText(res.getString(R.string.COMMENT));
        }

        // Tapping the like area toggles the like on this post through likePost.
        viewHolder.itemView.findViewById(R.id.postLikeContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePost(post, v.getContext(), v, Like.ContentType.COMMENT);
            }
        });

        // The comment area opens the detail screen with isPostingComment true. A tap anywhere else
        // on the card opens it with false.
        viewHolder.itemView.findViewById(R.id.postCommentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostDetail(post, v.getContext(), true);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostDetail(post, v.getContext(), false);
            }
        });

        ImageView feedOverFlowView = (ImageView) viewHolder.itemView.findViewById(R.id.postOverflowIcon);
        feedOverFlowView.setOnClickListener(new OnPostOverFlowSelectedListener(feedOverFlowView.getContext(),
                post));

    }

    /**
     * The detail screen receives the post under "userPost" and the flag under "isPostingComment".
     * NEW_TASK lets this start from a context that is not an activity.
     */
    private static void openPostDetail(Post post, Context context, boolean isPostingComment) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userPost", post);
        bundle.putBoolean("isPostingComment", isPostingComment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The observer unregisters itself on the first result it receives, whatever the request code,
     * so it fires at most once. It repeats the like only on RESULT_OK with
     * LOGIN_REQUEST_CODE_LIKE.
     */
    private static void attachObserver(final Posting post, final Context context, final View view, final Like.ContentType contentType) {
        ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE_LIKE) {
                    likePost(post, context, view, contentType);
                }

                ((ObservableActivity) context).activityObservable.unregister(this);

                return super.onActivityResult(requestCode, resultCode, data);
            }
        };

        ((ObservableActivity)context).activityObservable.register(activityObserver);
    }

    public static void likePost(final Posting post, final Context context, final View view, final Like.ContentType contentType) {
        if (!SessionState.getInstance(context).isUserLoggedIn()) {
            // Cancel just dismisses the dialog, and nothing is liked.
            new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.LOGIN_TO_LIKE_POST))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The observer is registered before the login starts, so it is in
                            // place when the result comes back.
                            attachObserver(post, context, view, contentType);
                            LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE_LIKE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null).show();
        } else {
            LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
            // shouldLike is true only when a cache exists and the post is not yet liked. A liked
            // post, or a missing cache, sends an unlike.
            boolean shouldLike = false;
            if (likeCache != null) {
                if (!likeCache.isPostLiked(post.getId())) {
                    shouldLike = true;
                }
            }

            // The session data is sent as a header value, together with the device id.
            String gbstHeader = SessionState.getInstance(context).getData();
            final RestClient client = new RestClient("https://builder.example/", LikePayload.class);
            // A final copy is kept so the async callback knows which direction was requested.
            final boolean isLiking = shouldLike;
            RestClient.RestCallback likeCallback = new RestClient.RestCallback() {
                @Override
                public void onSuccess(Response<Object> response) {
                    // A null body shows an error toast and leaves the icon, count and caches
                    // unchanged.
                    if (response.body() != null) {
                        int likeCount = post.getLikeCount();
                        ImageView likeView = (ImageView) view.findViewById(R.id.postHeartIcon);
                        likeView.setImageDrawable(DrawableUtil.tint(context, R.drawable.ic_feed_heart,
                                isLiking ? R.color.card_icon_primary : R.color.card_icon_secondary));

                        // For example, a count of 4 becomes 5 when liking and 3 when unliking.
                        // Storing the count on the post keeps later rebinds and the feed cache in
                        // step.
                        likeCount += isLiking ? 1 : -1;
                        post.setLikeCount(likeCount);
                        TextView likeTextView = (TextView) view.findViewById(R.id.postHeartText);
                        setLikeCount(likeTextView, likeCount);

                        // Both caches are updated only after a successful response, so a failed
                        // request leaves the stored state as it was.
                        updateLikeCache(context, post.getId(), isLiking);
                        updateFeedCache(context, post);
                    } else {
                        ToastUtil.showToastBottom(context, R.string.ERROR);
                    }
                }

                @Override
                public void onFailure(Response<Object> response) {
                    // Both failure paths pass the message to the client's shared failure handling.
                    client.onApiCallFailure(context, response.message());
                }

                @Override
                public void onFailure(Throwable t) {
                    client.onApiCallFailure(context, t.getLocalizedMessage());
                }

            };

            client.setCallback(likeCallback);
            client.requestAsync(LikeApi.class, "like", gbstHeader,
                    DeviceUtil.getDeviceId(context), new LikePayload(post.getId(),
                            contentType, shouldLike));
        }
    }

    /**
     * Zero shows the plain LIKE label. Any other count uses the LIKES plural, so 1 and 5 pick
     * their own quantity forms with the number filled in.
     */
    public static void setLikeCount(TextView tv, int likeCount) {
        tv.setText(likeCount == 0 ? tv.getResources().getString(R.string.LIKE) :
                (tv.getResources().getQuantityString(R.plurals.LIKES, likeCount, likeCount)));
    }

    /**
     * Reuses the stored Like for the post, or creates one with content type COMMENT and the post
     * id. It then sets the new state, writes the Like and closes the cache.
     */
    private static void updateLikeCache(Context context, int postId, boolean liked) {
        likeCache = LikeCache.getLikeCacheForCurrentUser(context);

        if (likeCache != null) {
            Like like = likeCache.getPostLike(postId);
            if (like == null) {
                like = new Like();
                like.setContentType(Like.ContentType.COMMENT);
                like.setObjectId(postId);
            }
            like.setLiked(liked);
            likeCache.write(like);
            likeCache.close();

        }
    }

    /**
     * Writes the post with its updated like count into this guide's feed cache, then closes the
     * cache.
     */
    private static void updateFeedCache(Context context, Posting posting) {
        feedCache = new FeedCache(context, GlobalsUtil.GUIDE_ID);
        if (feedCache != null) {
            feedCache.write(posting);
            feedCache.close();
        }
    }
}
