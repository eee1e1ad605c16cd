/*
 * Extends the Post model with a content type, last-updated string, uuid and object id, all mapped
 * from JSON by Gson. Parceling is layered: the superclass reads and writes its own data first,
 * then this class appends its four fields in a fixed order. CREATOR rebuilds a Comment through the
 * Parcel constructor, and Posting uses it to restore its list of comments. equals adds these four
 * fields to the superclass comparison.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Comment extends Post {

    @SerializedName("content_type")
    private String mContentType;

    @SerializedName("last_updated")
    private String mLastUpdated;

    @SerializedName("uuid")
    private String mUuid;

    @SerializedName("object_id")
    private int mObjectId;

    public Comment() { }

    public Comment(Parcel in) {
        // The superclass data comes first in the Parcel, so super(in) must run before the reads
        // below.
        super(in);

        mContentType = in.readString();
        mLastUpdated = in.readString();
        mUuid = in.readString();
        mObjectId = in.readInt();
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int mObjectId) {
        this.mObjectId = mObjectId;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // Written after the superclass data to mirror the read order in the Parcel constructor.
        super.writeToParcel(dest, parcelableFlags);

        dest.writeString(mContentType);
        dest.writeString(mLastUpdated);
        dest.writeString(mUuid);
        dest.writeInt(mObjectId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Comment.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Comment other = (Comment) o;

        // The content type, last-updated string and uuid of this object are dereferenced, so they
        // must be non-null. The object id is compared as a plain int.
        return super.equals(o) &&
               getContentType().equals(other.getContentType()) &&
               getLastUpdated().equals(other.getLastUpdated()) &&
               getUuid().equals(other.getUuid()) &&
               getObjectId() == other.getObjectId();
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
