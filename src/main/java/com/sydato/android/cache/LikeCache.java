/*
 * Stores and reads one user's Like records through the Cache base class, keyed by object id and
 * kind. getLikeCacheForCurrentUser builds a cache only when a session exists and a user id is
 * known. The two liked checks treat a missing record the same as an unliked one.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Like;

/**
 * The likes of one user. Keys look like "likes:<userId>:<objectId>:<post|photo>"; likes of user
 * posts and admin posts share the "post" kind.
 */
public class LikeCache extends Cache<Like> {
    private static final String DB_NAME = "likes";
    private static final String POST = "post";
    private static final String PHOTO = "photo";

    public LikeCache(Context context, String userId) {
        // For user 42, the name given to Cache is "likes:42".
        super(context, String.format("%s:%s", DB_NAME, userId));
    }

    /**
     * Null when nobody is logged in.
     */
    public static LikeCache getLikeCacheForCurrentUser(Context context) {
        String userId = CurrentUserState.getUserId(context);
        if (!SessionState.getInstance(context).isUserLoggedIn() || userId == null) {
            return null;
        }
        return new LikeCache(context, userId);
    }

    public Like getPostLike(int postId) {
        // For post 7 the key is mDbName followed by ":7:post". This is the same suffix generateKey
        // gives a non-photo Like with object id 7.
        return read(String.format("%s:%s:%s", mDbName, postId, POST), Like.class);
    }

    public Like getPhotoLike(int photoId) {
        return read(String.format("%s:%s:%s", mDbName, photoId, PHOTO), Like.class);
    }

    public boolean isPostLiked(int postId) {
        Like like = getPostLike(postId);
        return like != null && like.isLiked();
    }

    public boolean isPhotoLiked(int photoId) {
        Like like = getPhotoLike(photoId);
        return like != null && like.isLiked();
    }

    @Override
    protected String generateKey(Like like) {
        // Any content type other than PHOTO maps to the post kind, which is how user and admin
        // posts end up sharing it.
        return String.format("%s:%s", like.getObjectId(), like.getContentType() == Like.ContentType.PHOTO ? PHOTO : POST);
    }
}
