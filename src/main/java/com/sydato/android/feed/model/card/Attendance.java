/*
 * Models one attendance record: the user as an Author, a guide count, an attending flag and a
 * last-updated timestamp string, filled by Gson and passed through Parcels. The Parcel constructor
 * reads in the order writeToParcel writes: user, count, flag as a byte, then timestamp. The
 * timestamp is kept as a raw string and is parsed by DateUtil only when getLastUpdated is called.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Author;
import com.sydato.android.util.DateUtil;

import java.util.Date;

public class Attendance implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @SerializedName("guideuser")
    Author mUser;

    @SerializedName("guide")
    protected Integer mGuideCount;

    @SerializedName("attending")
    protected Boolean mAttending;

    @SerializedName("last_updated")
    protected String mLastUpdated;

    Attendance() { }

    public Attendance(Parcel in) {
        // Author's class loader is passed so the nested Parcelable can be recreated from the
        // Parcel.
        this.mUser = in.readParcelable(Author.class.getClassLoader());
        this.mGuideCount = in.readInt();
        // The flag travels as a single byte, 1 for true and 0 for false, so any non-zero byte
        // reads back as true.
        this.mAttending = in.readByte() != 0;
        this.mLastUpdated = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUser, flags);
        // mGuideCount and mAttending are boxed and get unboxed here, so both must be set before
        // the record is parceled.
        dest.writeInt(mGuideCount);
        dest.writeByte((byte) (mAttending ? 1 : 0));
        dest.writeString(mLastUpdated);
    }

    public Author getUser() {
        return mUser;
    }

    public Integer getGuideCount() {
        return mGuideCount;
    }

    public boolean isAttending() {
        return mAttending;
    }

    public Date getLastUpdated() {
        return DateUtil.parseIsoTimestamp(mLastUpdated);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Attendance.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Attendance other = (Attendance) o;

        // Timestamps are compared as the Dates returned by getLastUpdated, not as raw strings.
        // This object's user and count must be non-null because they are dereferenced.
        return getUser().equals(other.getUser()) &&
                getGuideCount().equals(other.getGuideCount()) &&
                isAttending() == other.isAttending() &&
                getLastUpdated().equals(other.getLastUpdated());
    }

    public static final Creator<Attendance> CREATOR = new Parcelable.Creator<Attendance>() {
        public Attendance createFromParcel(Parcel in) {
            return new Attendance(in);
        }
        public Attendance[] newArray(int size) {
            return new Attendance[size];
        }
    };
}
