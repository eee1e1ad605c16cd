/*
 * Parses feed cards from single-quoted JSON with Gson. It then checks that a post, an admin post
 * and an attendance record each equal their copy read back from a Parcel, including nested author
 * profiles and sub-comments.
 */
package com.sydato.android.feed.model.card;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostParcelTest {
    /**
     * One sub-comment, spliced into both the post and the admin post, so each carries a nested
     * comment list with its author and uuid.
     */
    private static final String COMMENTS = "'sub_comments':[{'card_type':'comment','score':0,'id':2,'text':'Yo',"
            + "'author':{'id':5,'first_name':'Bo'},'created_at':'2024-05-01T10:05:00Z','content_type':'comment',"
            + "'last_updated':'2024-05-01T10:05:00Z','uuid':'u-2','object_id':1}]";

    /** Through a Bundle in a Parcel, as the extras reach the detail screen. */
    private static <T extends FeedCard> T roundTrip(String key, T card) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, card);
        // Writes the whole Bundle and rewinds to position 0 before reading, as extras cross
        // between screens. The FeedCard class loader lets the card classes be found while
        // unparcelling.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(FeedCard.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable(key);
    }

    @Test
    public void postAndAdminPostWithCommentsSurviveAParcel() {
        Gson gson = new Gson();
        Post post = gson.fromJson("{'card_type':'comment','score':3.5,'id':1,'like_count':4,'text':'Hi',"
                + "'author':{'id':4,'first_name':'Ann','app_profile':{'company':'C','position':'P',"
                + "'contact_email':'e','website':'w'}},'created_at':'2024-05-01T10:00:00Z'," + COMMENTS + "}", Post.class);
        AdminPost adminPost = gson.fromJson("{'card_type':'admin_post','score':2,'id':6,'like_count':1,"
                + "'title':'Welcome','message':'Doors open','scheduled_send_time':'2024-05-01T09:00:00Z',"
                + COMMENTS + "}", AdminPost.class);

        Post readPost = roundTrip("userPost", post);
        assertEquals(post, readPost);
        assertEquals("P", readPost.getAuthor().getAppProfile().getPosition());
        assertEquals("Bo", readPost.getComments().get(0).getAuthor().getFirstName());
        // A post reports view type 1 and an admin post view type 2.
        assertEquals(1, readPost.getCardViewType());

        AdminPost readAdminPost = roundTrip("adminPost", adminPost);
        assertEquals(adminPost, readAdminPost);
        assertEquals("u-2", readAdminPost.getComments().get(0).getUuid());
        assertEquals(2, readAdminPost.getCardViewType());

        // Attendance is written and read through its own CREATOR rather than through a Bundle.
        Attendance attendance = gson.fromJson("{'guideuser':{'id':4},'guide':7,'attending':true,"
                + "'last_updated':'2024-05-01T10:00:00Z'}", Attendance.class);
        Parcel parcel = Parcel.obtain();
        attendance.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(attendance, Attendance.CREATOR.createFromParcel(parcel));
    }
}
