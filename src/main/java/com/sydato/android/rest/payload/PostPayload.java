/*
 * Immutable JSON body for a new feed post: product identifier, guide id, text and author id,
 * written under the keys in the annotations. The constructor stores its arguments without checks.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a new feed post.
 */
public class PostPayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("guide_id")
    private final int mGuideId;

    @SerializedName("text")
    private final String mText;

    @SerializedName("author_id")
    private final int mAuthorId;

    public PostPayload(String productIdentifier, int guideId, String text, int authorId) {
        mProductIdentifier = productIdentifier;
        mGuideId = guideId;
        mText = text;
        mAuthorId = authorId;
    }
}
