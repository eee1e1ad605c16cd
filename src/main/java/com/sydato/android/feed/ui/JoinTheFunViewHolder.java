/*
 * Inflates the join-the-fun card and wires its add-photo button to broadcast a JOIN_THE_FUN
 * FeedEvent on the default EventBus. The holder keeps no state, so configure can run on every
 * bind.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.messaging.event.FeedEvent;

import de.greenrobot.event.EventBus;

public class JoinTheFunViewHolder extends RecyclerView.ViewHolder {

    public JoinTheFunViewHolder(View itemView) {
        super(itemView);
    }

    public static JoinTheFunViewHolder create(ViewGroup parent) {
        return new JoinTheFunViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.join_the_fun, parent, false));
    }

    public static void configure(RecyclerView.ViewHolder viewHolder) {
        ComponentButton joinTheFunButton = (ComponentButton) viewHolder.itemView.findViewById(R.id.joinTheFunAddPhotoButton);
        joinTheFunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postSticky keeps the last event of this type in EventBus, so a subscriber that
                // registers after the click still receives it.
                EventBus.getDefault().postSticky(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
            }
        });
    }
}
