/*
 * Checks that Gson turns one feed JSON, with one card of each card type, into a GetFeedResponse
 * whose cards have the right class for their type. The JSON uses single quotes, which Gson's
 * lenient string parsing accepts. The test first asserts each card's exact class in order. It then
 * casts cards by index to read nested fields: the author, sub-comments, attendance, photos and
 * session ids.
 */
package com.sydato.android.rest.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.UpcomingSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetFeedResponseTest {

    @Test
    public void readsEveryCardTypeIntoItsClass() {
        // Eleven is the declared count, though the list holds ten cards, so the test checks the
        // field as sent rather than a tally of the cards.
        String json = "{'count':11,'cards':["
                + "{'card_type':'comment','id':1,'like_count':3,'text':'Hi','author':{'id':4,'first_name':'Ann'},"
                + "'sub_comments':[{'card_type':'comment','id':2,'text':'Yo','author':{'id':5}}]},"
                + "{'card_type':'admin_post','id':6,'like_count':1,'title':'Welcome','sub_comments':[]},"
                + "{'card_type':'check_in'},"
                + "{'card_type':'latest_check_in','attendance':[{'guideuser':{'id':4},'attending':true}]},"
                + "{'card_type':'most_recent_photo','photos':[{'id':8,'like_count':2}]},"
                + "{'card_type':'most_popular_photo','photos':[]},"
                + "{'card_type':'upcoming_session','sessions':[11,12]},"
                + "{'card_type':'most_popular_session','sessions':[13]},"
                + "{'card_type':'join_the_fun'},"
                + "{'card_type':'poll'}]}";

        GetFeedResponse response = new Gson().fromJson(json, GetFeedResponse.class);

        assertEquals(11, response.getCount());
        List<FeedCard> cards = response.getCards();
        // The order mirrors the JSON: both photo card types map to Photos, and join_the_fun and
        // poll map to the base FeedCard.
        List<Class<?>> expected = Arrays.<Class<?>>asList(Post.class, AdminPost.class, CheckIn.class,
                LatestCheckIn.class, Photos.class, Photos.class, UpcomingSession.class,
                MostPopularSessions.class, FeedCard.class, FeedCard.class);
        for (int i = 0; i < expected.size(); i++) {
            // assertSame on the Class demands the exact type, so a subclass of the expected card
            // would fail here.
            assertSame(expected.get(i), cards.get(i).getClass());
        }

        Post post = (Post) cards.get(0);
        assertEquals("Ann", post.getAuthor().getFirstName());
        assertEquals(3, post.getLikeCount());
        // sub_comments becomes the post's comment list; the nested comment's author carries only
        // an id, here 5.
        assertEquals("Yo", post.getComments().get(0).getText());
        assertEquals(5, post.getComments().get(0).getAuthor().getId());
        assertEquals("Welcome", ((AdminPost) cards.get(1)).getTitle());
        assertTrue(((LatestCheckIn) cards.get(3)).getAttendanceList().get(0).isAttending());
        assertEquals(2, ((Photos) cards.get(4)).getPhotos().get(0).getLikeCount());
        assertEquals(Arrays.asList(11, 12), ((UpcomingSession) cards.get(6)).getUpcomingSessionIds());
        assertEquals(Arrays.asList(13), ((MostPopularSessions) cards.get(7)).getPopularSessionIds());
        // Cards left as plain FeedCard still differ by view type: join_the_fun gives 3 and poll
        // gives 11.
        assertEquals(3, cards.get(8).getCardViewType());
        assertEquals(11, cards.get(9).getCardViewType());
    }
}
