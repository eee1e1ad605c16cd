/*
 * Keeps one in-memory set of guide ids, shared through getInstance. setAttendance adds or removes
 * an id and getAttendance tests for it, so an id that was never set reads as false.
 */
package com.sydato.android.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The guides the current user has checked in to.
 */
public class CurrentUserAttendingEvents {
    private static final CurrentUserAttendingEvents sInstance = new CurrentUserAttendingEvents();

    /**
     * Starts empty in each process. Adding an id twice keeps one entry, and removing an absent id
     * does nothing.
     */
    private final Set<Long> mAttendingGuideIds = new HashSet<>();

    public static CurrentUserAttendingEvents getInstance() {
        return sInstance;
    }

    public boolean getAttendance(long guideId) {
        return mAttendingGuideIds.contains(guideId);
    }

    public void setAttendance(long guideId, boolean attending) {
        if (attending) {
            mAttendingGuideIds.add(guideId);
        } else {
            mAttendingGuideIds.remove(guideId);
        }
    }
}
