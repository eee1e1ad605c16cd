/*
 * Base model for feed cards: holds the JSON card_type string and the score, and maps the card type
 * to a view type constant from FeedAdapterItem. The view type is cached in mCardViewType, where -1
 * marks it as unresolved. getCardViewType resolves it lazily through setCardType, because Gson
 * fills mCardType directly without calling the setter. Subclasses extend the Parcel layout by
 * calling super(in) and super.writeToParcel before handling their own fields.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.FeedAdapterItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FeedCard implements Parcelable {
    @SerializedName("card_type")
    protected String mCardType;

    // @formatter:off
    private static final Map<String, Integer> sFeedViewTypeMap;
    static {
        // Keys are card_type values and the values are view types. EMPTY is the fallback for
        // unknown types and -1 means not yet resolved, so neither may be used here.
        Map<String, Integer> map = new HashMap<>();
        map.put("comment", FeedAdapterItem.COMMENT);
        map.put("admin_post", FeedAdapterItem.ADMIN);
        map.put("join_the_fun", FeedAdapterItem.JOIN_THE_FUN);
        map.put("check_in", FeedAdapterItem.CHECK_IN);
        map.put("latest_check_in", FeedAdapterItem.LATEST_CHECK_IN);
        map.put("most_popular_photo", FeedAdapterItem.PHOTOS_POPULAR);
        map.put("most_recent_photo", FeedAdapterItem.PHOTOS_ADDED);
        map.put("most_popular_session", FeedAdapterItem.MOST_POPULAR_SESSION);
        map.put("upcoming_session", FeedAdapterItem.UPCOMING_SESSION);
        sFeedViewTypeMap = Collections.unmodifiableMap(map);
    }

    /**
     * Cached view type: -1 until resolved, then a FeedAdapterItem constant. It is parceled too, so
     * a restored card keeps the resolved value.
     */
    private int mCardViewType;
    // @formatter:on

    @SerializedName("score")
    protected double mScore;

    public FeedCard() {
        // Gson builds cards through this no-arg constructor and then sets mCardType by reflection,
        // so the -1 here is what triggers lazy resolution later.
        mCardViewType = -1;
    }

    public FeedCard(Parcel in) {
        mCardType = in.readString();
        mScore = in.readDouble();
        // Read in the same order writeToParcel writes: type, score, then view type.
        mCardViewType = in.readInt();
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String mCardType) {
        // A null or unlisted type falls back to EMPTY. For example, "check_in" gives CHECK_IN and
        // "poll" gives EMPTY.
        if (sFeedViewTypeMap.containsKey(mCardType)) {
            mCardViewType = sFeedViewTypeMap.get(mCardType);
        } else {
            // view type for unrecognised card types
            mCardViewType = FeedAdapterItem.EMPTY;
        }

        this.mCardType = mCardType;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double mScore) {
        this.mScore = mScore;
    }

    public int getCardViewType() {
        // Resolves on first access, for example for a card whose type came from JSON. Later calls
        // return the cached value, since the setter never stores -1.
        if (mCardViewType == -1) {
            setCardType(this.mCardType);
        }
        return mCardViewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardType);
        dest.writeDouble(mScore);
        dest.writeInt(mCardViewType);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !FeedCard.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final FeedCard other = (FeedCard) o;

        // This card's type is dereferenced, so it must be non-null. Scores are compared exactly
        // with ==.
        return getCardType().equals(other.getCardType()) &&
               getScore() == other.getScore();
    }

    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel in) {
            return new FeedCard(in);
        }

        @Override
        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };
}
