/*
 * Drives the main feed RecyclerView, turning FeedCard objects into rows of many card types.
 * setAllItems wraps each non-null card in a FeedAdapterItem and fills mItemListAll. It then builds
 * mItemList, the list actually shown, as a copy with a BANNER row at index 0 and an EMPTY row at
 * the end when there are no cards. Positions given to the add, remove and change methods are
 * mItemList positions, one higher than the matching mItemListAll index. onCreateViewHolder and
 * onBindViewHolder route each view type to a holder class's static create and configure, and each
 * change ends with a RecyclerView notification and the onLoadingFinished hook.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.UpcomingSession;
import com.sydato.android.util.AnimationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedItemAdapter<T extends FeedCard> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown on screen, banner and empty rows included; null until setAllItems runs.
     */
    protected List<FeedAdapterItem> mItemList;
    protected LayoutInflater mInflater;
    /**
     * Cards only, without the banner or empty row; the position-based mutators keep it in step
     * with mItemList.
     */
    protected List<FeedAdapterItem> mItemListAll = new ArrayList<>();

    private Context mContext;
    /**
     * Holder of the most recently bound check-in card, kept so removeItem can animate it out;
     * cleared whenever removeItem(T) removes a card.
     */
    private CheckInCardViewHolder checkInCardViewHolder;

    public FeedItemAdapter(Context context) {
        mContext = context;
        initialize(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types: PHOTOS_ADDED and PHOTOS_POPULAR share the photo holder. PHOTOS_RECENT, EMPTY
        // and any unknown type get the empty view.
        switch (viewType) {
            case FeedAdapterItem.BANNER:
                holder = ViewHolderFeedBanner.create(parent);
                break;
            case FeedAdapterItem.COMMENT:
                holder = ViewHolderPost.create(parent);
                break;
            case FeedAdapterItem.ADMIN:
                holder = ViewHolderAdminPost.create(parent);
                break;
            case FeedAdapterItem.JOIN_THE_FUN:
                holder = JoinTheFunViewHolder.create(parent);
                break;
            case FeedAdapterItem.CHECK_IN:
                holder = CheckInCardViewHolder.create(parent);
                break;
            case FeedAdapterItem.LATEST_CHECK_IN:
                holder = ViewHolderLatestCheckIn.create(parent);
                break;
            case FeedAdapterItem.PHOTOS_ADDED:
            case FeedAdapterItem.PHOTOS_POPULAR:
                holder = ViewHolderPhotos.create(parent);
                break;
            case FeedAdapterItem.UPCOMING_SESSION:
                holder = ViewHolderUpcomingSession.create(parent);
                break;
            case FeedAdapterItem.MOST_POPULAR_SESSION:
                holder = ViewHolderPopularSession.create(parent);
                break;
            default:
                holder = ViewHolderEmpty.create(parent);
        }

        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        if (mItemList == null || position >= mItemList.size() || mItemList.get(position) == null) {
            // EMPTY matches the empty-view row added in onFinishedSettingAllItems.
            return FeedAdapterItem.EMPTY;
        } else {
            return mItemList.get(position).getViewType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The view type is read again through getItemViewType, so a type outside this switch falls
        // to default and binds nothing.
        switch (getItemViewType(position)) {

            case FeedAdapterItem.BANNER:
                ViewHolderFeedBanner.configure(holder);
                break;
            case FeedAdapterItem.COMMENT:
                ViewHolderPost.configure(holder, (Post) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.ADMIN:
                ViewHolderAdminPost.configure(holder, (AdminPost) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.JOIN_THE_FUN:
                JoinTheFunViewHolder.configure(holder);
                break;
            case FeedAdapterItem.CHECK_IN:
                // Remembering this holder is what lets removeItem(T) slide the card off screen
                // later.
                checkInCardViewHolder = (CheckInCardViewHolder) holder;
                CheckInCardViewHolder.configure(holder, (CheckIn) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.LATEST_CHECK_IN:
                ViewHolderLatestCheckIn.configure(holder, (LatestCheckIn) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.PHOTOS_ADDED:
            case FeedAdapterItem.PHOTOS_POPULAR:
                // The actual type, PHOTOS_ADDED or PHOTOS_POPULAR, is passed through so the photo
                // holder can tell the two apart.
                ViewHolderPhotos.configure(holder, getItemViewType(position), (Photos) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.UPCOMING_SESSION:
                ViewHolderUpcomingSession.configure(holder, (UpcomingSession) mItemList.get(position).getObject());
                break;
            case FeedAdapterItem.MOST_POPULAR_SESSION:
                ViewHolderPopularSession.configure(holder, (MostPopularSessions) mItemList.get(position).getObject());
                break;
            default:
        }

    }

    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void setAllItems(List<T> itemList) {
        // The previous cards are cleared first, so a null itemList leaves only the banner and
        // empty rows after onFinishedSettingAllItems.
        mItemListAll.clear();

        if (itemList != null) {
            for (T item : itemList) {
                if (item != null) mItemListAll.add(new FeedAdapterItem(item, item.getCardViewType()));
            }
        }

        // our list should be an independent copy of itemListAll so changes don't always clobber this version
        mItemList = new ArrayList<>(mItemListAll);

        onFinishedSettingAllItems();
    }

    public List<FeedAdapterItem> getAllItems() {
        return mItemList;
    }

    /**
     * Out-of-range positions and null rows give null; otherwise the row's object is cast to T
     * without a check.
     */
    public T getItem(int position) {
        if (mItemList == null || mItemList.size() <= position
                || mItemList.get(position) == null) {

            return null;

        } else {
            return (T) mItemList.get(position).getObject();
        }
    }

    /**
     * Returns the display position, banner included, of the first Posting whose id is postId, or
     * -1. mItemList is iterated directly, so setAllItems must have run.
     */
    public int findPostItemIndex(int postId) {
        int i = 0;
        for (FeedAdapterItem item : mItemList) {
            if (item != null
                    && item.getObject() instanceof Posting
                    && ((Posting) item.getObject()).getId() == postId) {

                return i;
            }

            i++;
        }

        return -1;
    }

    private void initialize(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    protected void onFinishedSettingAllItems() {
        // BANNER is the placeholder at the top, EMPTY the empty view at the bottom
        mItemList.add(0, new FeedAdapterItem(null, FeedAdapterItem.BANNER));
        // By now the banner is in, so a feed with no cards has size 1 and gets the EMPTY row;
        // three cards give [BANNER, c1, c2, c3] with no EMPTY row.
        if (shouldShowEmptyView()) {
            mItemList.add(new FeedAdapterItem(null, FeedAdapterItem.EMPTY));
        }

        notifyDataSetChanged();
        onLoadingFinished();
    }

    /**
     * Empty hook called after every change to the rows; subclasses override it.
     */
    protected void onLoadingFinished() {


    }

    public void addItem(FeedAdapterItem item, int location) {
        // location counts the banner row of mItemList, which mItemListAll does not hold
        mItemListAll.add(location - 1, item);
        if (mItemList != null) {
            mItemList.add(location, item);
            notifyItemInserted(location);
            onLoadingFinished();
        }
    }

    public void addItem(T item, int type, int location) {
        addItem(new FeedAdapterItem(item, type), location);
    }

    /**
     * With three cards, mItemListAll.size() + 1 is 4, which is index 3 in mItemListAll and the row
     * just after c3 in mItemList.
     */
    public void addItem(T item, int type) {
        // Appends after the last card, above any empty row, so setAllItems must have run first.
        addItem(item, type, mItemListAll.size() + 1);
    }

    /**
     * Each item goes in at startIndex + i in both lists, so startIndex 2 with two items fills
     * mItemListAll indices 1 and 2 and display rows 2 and 3.
     */
    public void addItems(List<FeedAdapterItem> items, int startIndex) {
        for (int i = 0; i < items.size(); i++) {
            // startIndex counts the banner row of mItemList, which mItemListAll does not hold
            mItemListAll.add(startIndex - 1 + i, items.get(i));
            if (mItemList != null) {
                mItemList.add(startIndex + i, items.get(i));
            }
        }
        if (mItemList != null) {
            notifyItemRangeInserted(startIndex, items.size());
            onLoadingFinished();
        }
    }

    public void removeItem(int location) {
        // location counts the banner row of mItemList, which mItemListAll does not hold
        mItemListAll.remove(location - 1);
        // mItemListAll has already dropped index location - 1 before this check runs.
        if (mItemList != null && location < mItemList.size()) {
            mItemList.remove(location);
            notifyItemRemoved(location);
            onLoadingFinished();
        }
    }

    /**
     * Finds the card by equals rather than by position and walks mItemList with the banner
     * counted, so the notified index is the row's display position.
     */
    public void removeItem(T itemToRemove) {
        int i = 0;
        Iterator<FeedAdapterItem> iterator = mItemList.iterator();
        while (iterator.hasNext()) {

            FeedAdapterItem item = iterator.next();
            if (item != null
                    && item.getObject() instanceof FeedCard
                    && item.getObject().equals(itemToRemove)) {

                // For a check_in card with a bound holder, the holder's view is moved along
                // TRANSLATION_X by its own width, with 200 and -30f also passed to
                // AnimationUtil.translateWithTilt, before the row is removed.
                if (((FeedCard) item.getObject()).getCardType().equals("check_in") && checkInCardViewHolder != null) {
                    AnimationUtil.translateWithTilt(checkInCardViewHolder.itemView, View.TRANSLATION_X, checkInCardViewHolder.itemView.getWidth(), 200, -30f);
                }
                checkInCardViewHolder = null;
                iterator.remove();
                notifyItemRemoved(i);
                onLoadingFinished();
            }
            i++;
        }
    }


    public void removeItemsInRange(int startIndex, int itemCount) {
        // startIndex counts the banner row of mItemList, which mItemListAll does not hold
        mItemListAll.subList(startIndex - 1, startIndex - 1 + itemCount).clear();
        if (mItemList != null) {
            // With startIndex 1 and itemCount 2, mItemListAll loses indices 0 and 1 and mItemList
            // loses rows 1 and 2.
            mItemList.subList(startIndex, startIndex + itemCount).clear();
        }
        if (mItemList != null) {
            notifyItemRangeRemoved(startIndex, itemCount);
            onLoadingFinished();
        }
    }

    public void changeItem(T item, int type, int location) {
        changeItem(new FeedAdapterItem(item, type), location);
    }

    /**
     * Replaces in place: mItemListAll by set at location - 1, and mItemList by a remove and add at
     * the same index. notifyItemChanged then rebinds only that row.
     */
    public void changeItem(FeedAdapterItem item, int location) {
        mItemListAll.set(location - 1, item);
        if (mItemList != null) {
            mItemList.remove(location);
            mItemList.add(location, item);
            notifyItemChanged(location);
            onLoadingFinished();
        }
    }

    protected boolean shouldShowEmptyView() {
        // Called after the banner is inserted, so the size == 1 test is what catches a feed with
        // no cards.
        return mItemList.isEmpty() || (getItemViewType(0) == FeedAdapterItem.BANNER && mItemList.size() == 1);
    }
}
