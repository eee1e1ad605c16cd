package com.sydato.android.messaging.event;

/**
 * Base of the messages sent through EventBus.
 */
public class Event {
}
