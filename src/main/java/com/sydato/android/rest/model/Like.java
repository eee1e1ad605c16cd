/*
 * Gson model of one like state. It pairs a ContentType (comment, admin or photo in JSON) and an
 * object id to identify the liked item, and a flag tells whether it is liked. It has plain getters
 * and setters with no checks.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The current user's like of a post, an admin post or a photo.
 */
public class Like {

    public enum ContentType {
        @SerializedName("comment")
        COMMENT,
        @SerializedName("admin")
        ADMIN,
        @SerializedName("photo")
        PHOTO
    }

    @SerializedName("content_type")
    private ContentType mContentType;

    /**
     * Id of the post, admin post or photo named by mContentType; the id only identifies something
     * together with that type.
     */
    @SerializedName("object_id")
    private int mObjectId;

    @SerializedName("liked")
    private boolean mLiked;

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
    }
}
