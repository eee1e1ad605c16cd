package com.sydato.android.app.activity.attendees.connectionuser;

import com.google.gson.annotations.SerializedName;

/**
 * A user the current user is connected with.
 */
public class ConnectionUser {

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
