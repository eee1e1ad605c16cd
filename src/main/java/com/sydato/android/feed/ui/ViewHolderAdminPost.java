/*
 * Binds an admin post card in the feed. create inflates the card layout. configure fills in the
 * title, message, relative time, guide icon, heart tint and like and comment counts, then sets up
 * three click targets. The like container hands off to ViewHolderPost.likePost with the ADMIN
 * content type. The comment container and the whole card both open PostDetailActivity with the
 * post as a parcelable extra; the two differ only in the isPostingComment flag. configure is
 * static and finds every view through findViewById, so it works for any holder whose itemView
 * carries these ids.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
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
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.PostDetailActivity;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.rest.model.Like;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;

public class ViewHolderAdminPost extends RecyclerView.ViewHolder {

    public ViewHolderAdminPost(View itemView) {
        super(itemView);
    }

    public static ViewHolderAdminPost create(ViewGroup parent) {
        // Passing false for attachToRoot lets RecyclerView add the view itself; the parent only
        // supplies layout params.
        return new ViewHolderAdminPost(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_admin_post, parent, false));
    }

    /**
     * Title and message are set only when non-empty, so an empty value skips setText and leaves
     * whatever text the view already holds.
     */
    public static void configure(RecyclerView.ViewHolder viewHolder, final AdminPost adminPost) {
        // populate title
        if (!TextUtils.isEmpty(adminPost.getTitle())) {
            TextView titleText = (TextView) viewHolder.itemView.findViewById(R.id.adminPostTitle);
            titleText.setText(adminPost.getTitle());
        }

        // populate message
        if (!TextUtils.isEmpty(adminPost.getMessage())) {
            TextView messageText = (TextView) viewHolder.itemView.findViewById(R.id.adminPostMessage);
            messageText.setText(adminPost.getMessage());
        }

        // populate time
        TextView timeText = (TextView) viewHolder.itemView.findViewById(R.id.adminPostTime);
        // The time is set on every bind, even when title or message are skipped.
        timeText.setText(DateUtil.getTimeDifferenceFromNow(adminPost.getScheduledSendTime()));

        // populate admin image
        if (GlobalsUtil.GUIDE != null &&
                GlobalsUtil.GUIDE.getSummary() != null &&
                !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {

            ImageView iconImage = (ImageView) viewHolder.itemView.findViewById(R.id.adminAvatar);

            // The icon loads only when GUIDE, its summary and iconPath are all present; the file
            // is resolved through the guide bundle, and R.drawable.icon shows until it arrives.
            Picasso.with(viewHolder.itemView.getContext())
                    .load(GlobalsUtil.GUIDE.getBundle()
                            .getFile(GlobalsUtil.GUIDE.getSummary().iconPath))
                    .placeholder(R.drawable.icon)
                    .into(iconImage);
        }

        // like heart icon state
        ImageView likeView = (ImageView) viewHolder.itemView.findViewById(R.id.postHeartIcon);
        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(viewHolder.itemView.getContext());
        // A null like cache counts as not liked, so the heart gets the secondary tint; only a
        // cache reporting this post id as liked gives the primary tint.
        likeView.setImageDrawable(DrawableUtil.tint(viewHolder.itemView.getContext(),
                R.drawable.ic_feed_heart, likeCache != null && likeCache.isPostLiked(adminPost.getId()) ?
                        R.color.card_icon_primary : R.color.card_icon_secondary));

        // like and comment counts
        Resources res = likeView.getResources();
        TextView likeCountTextView = (TextView) viewHolder.itemView.findViewById(R.id.postHeartText);
        // Like count formatting is shared with ViewHolderPost so both card types render counts the
        // same way.
        ViewHolderPost.setLikeCount(likeCountTextView, adminPost.getLikeCount());
        if (adminPost.getComments() != null) {
            TextView commentTextView = (TextView) viewHolder.itemView.findViewById(R.id.postCommentText);
            final int commentsCount = adminPost.getComments().size();
            if (commentsCount > 0) {
                // With 3 comments this picks the COMMENTS plural filled with 3; zero comments fall
                // to the plain COMMENT label, and a null comment list leaves the text untouched.
                String commentsText = res.getQuantityString(R.plurals.COMMENTS, commentsCount, commentsCount);
                commentTextView.setText(commentsText);
            }else {
                commentTextView.setText(res.getString(R.string.COMMENT));
            }
        }

        // add listeners
        viewHolder.itemView.findViewById(R.id.adminPostLikeContainer).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ViewHolderPost.likePost(adminPost, v.getContext(), v, Like.ContentType.ADMIN);
            }
        });
        viewHolder.itemView.findViewById(R.id.adminPostCommentContainer).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // true opens the detail screen ready for posting a comment, while a tap anywhere
                // else on the card passes false.
                openPostDetail(adminPost, v.getContext(), true);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPostDetail(adminPost, v.getContext(), false);
            }
        });
    }


    /**
     * Packs the post and the comment flag into a Bundle under the keys "adminPost" and
     * "isPostingComment" and starts PostDetailActivity with it.
     */
    private static void openPostDetail(AdminPost adminPostItem, Context context, boolean isPostingComment) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("adminPost", adminPostItem);
        bundle.putBoolean("isPostingComment", isPostingComment);

        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }
}
