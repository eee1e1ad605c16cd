/*
 * Shows a list of comments in a RecyclerView, one comments_cell row each with avatar, name, text
 * and relative time. The adapter keeps the List it is given rather than a copy, so each add or
 * remove method changes the caller's list. Each of those methods then sends the matching
 * RecyclerView notification and calls the onLoadingFinished hook, which is empty here for
 * subclasses to fill. The last row gets a different divider from the rest, and addItem keeps that
 * right when it appends.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;

import java.util.Iterator;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    /**
     * Same List object passed to the constructor or setAllItems; null makes the adapter report
     * zero rows.
     */
    private List<Comment> mCommentList;
    private LayoutInflater mInflater;

    private Context mContext;

    public CommentsAdapter(List<Comment> comments) {
        mCommentList = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_cell, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Captured here because onBindViewHolder needs it, and RecyclerView always creates a
        // holder before binding it.
        mContext = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(CommentsAdapter.ViewHolder viewHolder, int position) {

        Comment comment = mCommentList.get(position);
        // A null entry is skipped, so a recycled row keeps whatever it showed before.
        if (comment != null) {
            String avatarUrl = comment.getAuthor().getAvatarUrl();
            AccountUtil.setAvatarThumbnail(mContext, viewHolder.mAvatarView, avatarUrl, comment.getAuthor().getFirstName(), false);
            viewHolder.mNameView.setText(comment.getAuthor().getName(mContext));
            viewHolder.mCommentView.setText(comment.getText());
            viewHolder.mCommentTimeStamp.setText(DateUtil.getTimeDifferenceFromNow(comment.getCreatedAt()));
            // Only the row at getItemCount() - 1 shows the closing divider; with 4 comments,
            // position 3 does.
            viewHolder.setLastComment(position == getItemCount()-1);
        }
    }

    public int getItemCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    public void setAllItems(List<Comment> itemList) {
        mCommentList = itemList;
        onFinishedSettingAllItems();
    }

    public List<Comment> getAllItems() {
        return mCommentList;
    }

    /**
     * Returns null for a position at or past the end or for a null entry; a negative position
     * still reaches List.get and throws.
     */
    public Comment getItem(int position) {
        if (mCommentList == null || mCommentList.size() <= position || mCommentList.get(position) == null) {
            return null;
        } else {
            return mCommentList.get(position);
        }
    }

    private void initialize(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    protected void onFinishedSettingAllItems() {
        notifyDataSetChanged();
        onLoadingFinished();
    }

    protected void onLoadingFinished() {


    }

    /**
     * location may range from 0 to the list size. Inserting at 4 into a list of 4 makes the size
     * 5, so row 3 is rebound and loses the closing divider.
     */
    public void addItem(Comment comment, int location) {
        if (mCommentList != null) {
            mCommentList.add(location, comment);
            notifyItemInserted(location);
            // A new last row takes the closing divider from the row before it.
            if (location > 0 && location == mCommentList.size() - 1) {
                notifyItemChanged(location - 1);
            }
            onLoadingFinished();
        }
    }

    /**
     * Items go in at startIndex, startIndex + 1 and so on, keeping their order; with a null list
     * nothing is added or notified.
     */
    public void addItems(List<Comment> commentList, int startIndex) {
        for (int i = 0; i < commentList.size(); i++) {
            if (mCommentList != null) {
                mCommentList.add(startIndex + i, commentList.get(i));
            }
        }
        if (mCommentList != null) {
            notifyItemRangeInserted(startIndex, commentList.size());
            onLoadingFinished();
        }
    }

    public void removeItem(int location) {
        // A location at or past the end is ignored rather than thrown.
        if (mCommentList != null && location < mCommentList.size()) {
            mCommentList.remove(location);
            notifyItemRemoved(location);
            onLoadingFinished();
        }
    }

    /**
     * Matches by getId() rather than equals and removes every comment with the same id;
     * mCommentList must be non-null here.
     */
    public void removeItem(Comment commentToRemove) {
        int i = 0;
        Iterator<Comment> iterator = mCommentList.iterator();
        while (iterator.hasNext()) {
            Comment item = iterator.next();
            if (item.getId() == commentToRemove.getId()) {
                iterator.remove();
                notifyItemRemoved(i);
                onLoadingFinished();
            }
            i++;
        }
    }


    public void removeItemsInRange(int startIndex, int itemCount) {
        if (mCommentList != null) {
            // subList covers a half-open range, so startIndex 2 and itemCount 3 clear positions 2,
            // 3 and 4.
            mCommentList.subList(startIndex, startIndex + itemCount).clear();
        }
        if (mCommentList != null) {
            notifyItemRangeRemoved(startIndex, itemCount);
            onLoadingFinished();
        }
    }

    protected boolean shouldShowEmptyView() {
        return mCommentList.isEmpty();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mNameView;
        public TextView mCommentView;
        public TextView mCommentTimeStamp;
        public ImageView mAvatarView;
        public View mDivider;
        public View mLastDivider;

        public ViewHolder(View v) {
            super(v);
            mNameView = (TextView) v.findViewById(R.id.userName);
            mCommentView = (TextView) v.findViewById(R.id.userComment);
            mCommentTimeStamp = (TextView) v.findViewById(R.id.commentTimeStamp);
            mAvatarView = (ImageView) v.findViewById(R.id.commentAvatar);
            mDivider = v.findViewById(R.id.commentDivider);
            mLastDivider = v.findViewById(R.id.lastCommentDivider);
        }

        /**
         * Shows the regular divider on inner rows and the closing divider on the last row, never
         * both.
         */
        public void setLastComment(boolean isLast) {
            mDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            mLastDivider.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }

    }
}
