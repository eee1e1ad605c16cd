package com.sydato.android.messaging.event;

/**
 * The current user signed out.
 */
public class UserSignedOutEvent extends Event {
}
