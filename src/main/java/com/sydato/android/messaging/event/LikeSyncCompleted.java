package com.sydato.android.messaging.event;

/**
 * The current user's likes were brought up to date.
 */
public class LikeSyncCompleted extends Event {
}
