/*
 * Organiser post card. Gson fills the title, message and scheduled send time, and the parcel code
 * reads and writes them after Posting's own fields. equals compares Posting's fields plus these
 * three, with the send time compared as a parsed Date.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * A post by the event's organiser ("admin_post" card). Its parcel layout is the Posting fields
 * followed by the three fields declared here.
 */
public class AdminPost extends Posting {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("scheduled_send_time")
    private String mScheduledSendTime;

    public AdminPost() { }

    public AdminPost(Parcel in) {
        // Posting's fields come first in the parcel, so super must read them before these three.
        super(in);

        mTitle = in.readString();
        mMessage = in.readString();
        mScheduledSendTime = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Parses the stored ISO timestamp on every call.
     */
    public Date getScheduledSendTime() {
        // equals compares these parsed values, not the stored strings.
        return DateUtil.parseIsoTimestamp(mScheduledSendTime);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them: Posting's fields, then title,
        // message and send time.
        super.writeToParcel(dest, flags);

        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeString(mScheduledSendTime);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !AdminPost.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final AdminPost other = (AdminPost) o;

        // super.equals is checked first, so Posting's fields must match before the title, message
        // and time are compared.
        return super.equals(o) &&
               getTitle().equals(other.getTitle()) &&
               getMessage().equals(other.getMessage()) &&
               getScheduledSendTime().equals(other.getScheduledSendTime());
    }

    /**
     * This CREATOR builds an AdminPost, so an unparcelled object comes back as this type and not
     * as a plain Posting.
     */
    public static final Parcelable.Creator<AdminPost> CREATOR = new Parcelable.Creator<AdminPost>() {
        public AdminPost createFromParcel(Parcel in) {
            return new AdminPost(in);
        }
        public AdminPost[] newArray(int size) {
            return new AdminPost[size];
        }
    };
}
