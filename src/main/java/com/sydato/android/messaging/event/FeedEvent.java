package com.sydato.android.messaging.event;

import com.sydato.android.feed.model.card.FeedCard;

/**
 * A change to the feed: a card created, deleted, updated or checked in, or a request from a card.
 * The card is null for events that concern no single card.
 */
public class FeedEvent extends Event {

    public enum EventType {
        CREATED,
        DELETED,
        CHECKED_IN,
        JOIN_THE_FUN,
        SESSION_UPDATED,
        UPDATED_POST
    }

    private final FeedCard mFeedItem;
    private final EventType mEventType;

    public FeedEvent(FeedCard feedItem, EventType eventType) {
        mFeedItem = feedItem;
        mEventType = eventType;
    }

    public FeedEvent(EventType eventType) {
        this(null, eventType);
    }

    public FeedCard getFeedItem() {
        return mFeedItem;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
