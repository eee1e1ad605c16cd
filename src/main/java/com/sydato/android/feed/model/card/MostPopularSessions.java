/*
 * Feed card listing the most popular sessions as integer ids, which Gson fills from the sessions
 * key. Parceling goes through FeedCard: the Parcel constructor calls super(in), and CREATOR builds
 * instances from it, so the card type, score and cached view type are restored.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * MostPopularSessions model class.
 */
public class MostPopularSessions extends FeedCard{

    @SerializedName("sessions")
    List<Integer> mPopularSessionIds;

    public MostPopularSessions() { }

    public MostPopularSessions(Parcel in) {
        super(in);
    }

    public List<Integer> getPopularSessionIds() {
        return mPopularSessionIds;
    }

    public static final Creator<MostPopularSessions> CREATOR = new Parcelable.Creator<MostPopularSessions>() {
        @Override
        public MostPopularSessions createFromParcel(Parcel in) {
            return new MostPopularSessions(in);
        }

        @Override
        public MostPopularSessions[] newArray(int size) {
            return new MostPopularSessions[size];
        }
    };
}
