package com.sydato.android.app.activity.user_profile;

import com.sydato.android.messaging.event.Event;

/**
 * The current user's connection to another attendee changed.
 */
public class ConnectionChangedEvent extends Event {
}
