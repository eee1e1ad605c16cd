package com.sydato.android;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the backend returns it at login.
 */
public class CurrentUser {
    @SerializedName("id")
    private String mId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    public CurrentUser() {
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * First and last name joined with a space; a missing part is left out.
     */
    public String getName(Context context) {
        return ((mFirstName != null ? mFirstName : "") + " " + (mLastName != null ? mLastName : "")).trim();
    }
}
