package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a change of the user's schedule: the guide's product identifier and the sessions' ids.
 */
public class SchedulePayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("session_ids")
    private final List<Long> mSessionIds;

    public SchedulePayload(String productIdentifier, List<Long> sessionIds) {
        mProductIdentifier = productIdentifier;
        mSessionIds = sessionIds;
    }
}
