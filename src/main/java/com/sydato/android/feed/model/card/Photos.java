package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;

import java.util.List;

/**
 * Photos model class: the most recent or most popular photos of the guide.
 */
public class Photos extends FeedCard {

    /**
     * Null when the JSON has no "photos" key.
     */
    @SerializedName("photos")
    List<Photo> mPhotos;

    public Photos() { }

    /**
     * Reads only the FeedCard fields, since this class adds nothing to the parcel. Only Gson fills
     * the photo list.
     */
    public Photos(Parcel in) {
        super(in);
    }

    public List<Photo> getPhotos() {
        return mPhotos;
    }

    public static final Creator<Photos> CREATOR = new Parcelable.Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
