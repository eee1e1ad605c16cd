/*
 * Checks that LikeCache is tied to the stored user. With nobody logged in there is no cache at
 * all. Likes written for user 1 are found again after reopening, each under its own content type,
 * and user 2 sees none of them. logIn stores a session string and a CurrentUser that carries only
 * an id.
 */
package com.sydato.android.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.CurrentUser;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Like;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikeCacheTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private void logIn(String userId) {
        SessionState.getInstance(mContext).setData("session-" + userId);
        CurrentUserState.getInstance(mContext).setData(new Gson().fromJson("{'id':'" + userId + "'}", CurrentUser.class));
    }

    private static Like like(Like.ContentType type, int objectId) {
        Like like = new Like();
        like.setContentType(type);
        like.setObjectId(objectId);
        like.setLiked(true);
        return like;
    }

    @Test
    public void answersLikesOfTheCurrentUserOnly() {
        // Nothing has been stored yet, so the test expects null rather than a cache.
        assertNull(LikeCache.getLikeCacheForCurrentUser(mContext));

        logIn("1");
        LikeCache cache = LikeCache.getLikeCacheForCurrentUser(mContext);
        assertTrue(cache.write(like(Like.ContentType.COMMENT, 5)));
        assertTrue(cache.write(like(Like.ContentType.PHOTO, 6)));
        cache.close();

        cache = LikeCache.getLikeCacheForCurrentUser(mContext);
        // A COMMENT like answers isPostLiked and a PHOTO like answers isPhotoLiked, so the same id
        // read under the other type gives false.
        assertTrue(cache.isPostLiked(5));
        assertTrue(cache.isPhotoLiked(6));
        assertFalse(cache.isPhotoLiked(5));
        assertFalse(cache.isPostLiked(6));
        cache.close();

        logIn("2");
        cache = LikeCache.getLikeCacheForCurrentUser(mContext);
        // User 2's cache has no entries, so the likes on 5 and 6 written as user 1 are not seen.
        assertFalse(cache.isPostLiked(5));
        assertFalse(cache.isPhotoLiked(6));
        cache.close();
    }
}
