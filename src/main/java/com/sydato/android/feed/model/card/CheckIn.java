package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CheckIn model class: the card that asks the user to check in to the guide. It carries only the
 * FeedCard fields.
 */
public class CheckIn extends FeedCard {

    public CheckIn() { }

    public CheckIn(Parcel in) {
        super(in);
    }

    public static final Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel in) {
            return new CheckIn(in);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };
}
