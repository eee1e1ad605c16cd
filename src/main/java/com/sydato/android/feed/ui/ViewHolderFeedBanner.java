/*
 * Builds the banner row at the head of the feed. create inflates the feed_banner layout, and
 * configure then sets its title text from a string resource.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * The row at the top of the feed.
 */
public class ViewHolderFeedBanner extends RecyclerView.ViewHolder {

    public ViewHolderFeedBanner(View itemView) {
        super(itemView);
    }

    public static ViewHolderFeedBanner create(ViewGroup parent) {
        return new ViewHolderFeedBanner(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_banner, parent, false));
    }

    /**
     * Casts whatever holder it gets, so the holder's itemView must contain a feedBannerTitle
     * TextView, as the view from create does.
     */
    public static void configure(RecyclerView.ViewHolder viewHolder) {
        ((TextView) viewHolder.itemView.findViewById(R.id.feedBannerTitle)).setText(R.string.FEED_BANNER);
    }
}
