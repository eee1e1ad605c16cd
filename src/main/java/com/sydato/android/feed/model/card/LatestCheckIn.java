/*
 * Feed card for the latest check-ins, carrying a list of Attendance entries that Gson fills from
 * the attendance key. Its Parcel constructor and CREATOR reuse the FeedCard layout through
 * super(in), which reads the card type, score and view type.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LatestCheckIn model class.
 */
public class LatestCheckIn extends FeedCard{

    @SerializedName("attendance")
    List<Attendance> mAttendanceList;

    public LatestCheckIn() {

    }

    public LatestCheckIn(Parcel in) {
        super(in);
    }

    public List<Attendance> getAttendanceList() {
        return mAttendanceList;
    }

    public static final Parcelable.Creator<LatestCheckIn> CREATOR = new Parcelable.Creator<LatestCheckIn>() {
        @Override
        public LatestCheckIn createFromParcel(Parcel in) {
            return new LatestCheckIn(in);
        }

        @Override
        public LatestCheckIn[] newArray(int size) {
            return new LatestCheckIn[size];
        }
    };
}
