/*
 * Feed card for a post with an id, a like count and a list of Comment replies mapped from the JSON
 * key sub_comments. It extends the FeedCard Parcel layout. After the base fields it writes the id,
 * the like count and then the comments as a typed list, and the Parcel constructor reads them back
 * in that order using Comment.CREATOR. equals adds these fields to the FeedCard comparison.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Posting model class.
 */
public class Posting extends FeedCard{
    @SerializedName("id")
    protected int mId;

    @SerializedName("like_count")
    protected int mLikeCount;

    @SerializedName("sub_comments")
    List<Comment> mComments;

    public Posting() {
    }

    public Posting(Parcel in) {
        super(in);

        mId = in.readInt();
        mLikeCount = in.readInt();
        // readTypedList fills a list that already exists, so one is created first. The restored
        // comment list is therefore never null.
        mComments = new ArrayList<Comment>();
        in.readTypedList(mComments, Comment.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public void setComments(List<Comment> comments) {
        mComments = comments;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mId);
        dest.writeInt(mLikeCount);
        // A null list is replaced with an empty one before writing. This also changes the field
        // itself, so after parceling getComments returns an empty list instead of null.
        if(mComments == null)
            mComments = new ArrayList<Comment>();
        dest.writeTypedList(mComments);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Posting.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Posting other = (Posting) o;

        // Two null comment lists count as equal. A null list on only one side gives false.
        return super.equals(o) &&
               getId() == other.getId() &&
               getLikeCount() == other.getLikeCount() &&
               ((getComments() == null && other.getComments() == null) ||
                (getComments() != null && getComments().equals(other.getComments())));
    }

    public static final Creator<Posting> CREATOR = new Creator<Posting>() {
        @Override
        public Posting createFromParcel(Parcel in) {
            return new Posting(in);
        }

        @Override
        public Posting[] newArray(int size) {
            return new Posting[size];
        }
    };
}
