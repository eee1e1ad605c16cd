/*
 * Feed card listing upcoming sessions as integer ids, which Gson fills from the sessions key. Its
 * Parcel constructor passes straight to FeedCard, so CREATOR restores the card type, score and
 * cached view type from the base layout.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UpcomingSession model class.
 */
public class UpcomingSession extends FeedCard{

    @SerializedName("sessions")
    List<Integer> mUpcomingSessionIds;

    public UpcomingSession() { }

    public UpcomingSession(Parcel in) {
        super(in);
    }

    public List<Integer> getUpcomingSessionIds() {
        return mUpcomingSessionIds;
    }

    public static final Creator<UpcomingSession> CREATOR = new Parcelable.Creator<UpcomingSession>() {
        @Override
        public UpcomingSession createFromParcel(Parcel in) {
            return new UpcomingSession(in);
        }

        @Override
        public UpcomingSession[] newArray(int size) {
            return new UpcomingSession[size];
        }
    };
}
