package com.sydato.android.app.activity.attendees.popup;

/**
 * The answer to an attendee action, given on the main thread.
 */
public interface ActionResponseCallback {
    void onSuccess();

    void onError();
}
