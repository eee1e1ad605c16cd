/*
 * Immutable JSON body for a comment on an admin post: Gson writes its four final fields under
 * product_identifier, admin_post_id, text and author_id. The constructor stores its arguments as
 * given, without checks.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a comment on an organiser's (admin) post.
 */
public class AdminCommentPayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("admin_post_id")
    private final int mAdminPostId;

    @SerializedName("text")
    private final String mText;

    @SerializedName("author_id")
    private final int mAuthorId;

    public AdminCommentPayload(String productIdentifier, int adminPostId, String text, int authorId) {
        mProductIdentifier = productIdentifier;
        mAdminPostId = adminPostId;
        mText = text;
        mAuthorId = authorId;
    }
}
