package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a report of a post.
 */
public class ReportPayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    public ReportPayload(String productIdentifier) {
        mProductIdentifier = productIdentifier;
    }
}
