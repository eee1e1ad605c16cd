package com.sydato.android.messaging.event;

/**
 * The end of a photo upload, successful or not.
 */
public class PhotoUploadEvent extends Event {

    public enum EventType {
        SUCCESS,
        FAILURE
    }

    private final EventType mEventType;

    public PhotoUploadEvent(EventType eventType) {
        mEventType = eventType;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
