package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.Like;

/**
 * Body of a like (liked true) or an unlike (liked false) of a post, an admin post or a photo. The
 * backend answers with the same fields.
 */
public class LikePayload {
    @SerializedName("object_id")
    private final int mObjectId;

    @SerializedName("content_type")
    private final Like.ContentType mContentType;

    @SerializedName("liked")
    private final boolean mLiked;

    public LikePayload(int objectId, Like.ContentType contentType, boolean liked) {
        mObjectId = objectId;
        mContentType = contentType;
        mLiked = liked;
    }
}
