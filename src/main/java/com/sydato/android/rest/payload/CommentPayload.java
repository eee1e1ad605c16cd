/*
 * Immutable JSON body for a comment on a user post. It has the same shape as AdminCommentPayload
 * except that the target id goes under post_id. The constructor stores its arguments unchecked.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a comment on a user's post.
 */
public class CommentPayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("post_id")
    private final int mPostId;

    @SerializedName("text")
    private final String mText;

    @SerializedName("author_id")
    private final int mAuthorId;

    public CommentPayload(String productIdentifier, int postId, String text, int authorId) {
        mProductIdentifier = productIdentifier;
        mPostId = postId;
        mText = text;
        mAuthorId = authorId;
    }
}
