/*
 * A RecyclerView row with no data or setup of its own; create inflates the feed_empty layout for
 * it.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * The row shown when the feed has no cards.
 */
public class ViewHolderEmpty extends RecyclerView.ViewHolder {

    public ViewHolderEmpty(View itemView) {
        super(itemView);
    }

    public static ViewHolderEmpty create(ViewGroup parent) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView; the parent
        // only sizes the layout params.
        return new ViewHolderEmpty(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_empty, parent, false));
    }
}
