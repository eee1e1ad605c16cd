/*
 * Round-trips a mix of feed cards through FeedCache for guide 42. Cards parsed from JSON with Gson
 * are written, the cache is closed and reopened, and the reads are checked for count, order, field
 * contents, single delete, separation from guide 43 and delete-all. The test expects count() to
 * include a card of an unknown type that getCards() leaves out.
 */
package com.sydato.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest {
    private static final Gson GSON = new Gson();

    @Test
    public void keepsMixedCardsOfAGuideOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Gson's fromJson reads leniently, so single-quoted JSON parses. The card_type and score
        // fields govern how each card is read back and in what order.
        Post post = GSON.fromJson("{'card_type':'comment','score':3.0,'id':7,'like_count':2,'text':'Hi',"
                + "'author':{'id':4,'first_name':'Ann'},'created_at':'2024-05-01T10:00:00Z','sub_comments':[]}", Post.class);
        AdminPost adminPost = GSON.fromJson("{'card_type':'admin_post','score':2.0,'id':8,'title':'Welcome',"
                + "'message':'Doors open','scheduled_send_time':'2024-05-01T09:00:00Z','sub_comments':[]}", AdminPost.class);
        Photos photos = GSON.fromJson("{'card_type':'most_recent_photo','score':1.0,"
                + "'photos':[{'id':3,'album_id':9,'like_count':1,'image':{'large_url':'a.jpg'}}]}", Photos.class);
        // A card typed "poll" has no subclass here. It is stored and counted, yet getCards drops
        // it even though its score of 4 is the highest.
        FeedCard poll = GSON.fromJson("{'card_type':'poll','score':4.0}", FeedCard.class);

        FeedCache cache = new FeedCache(context, 42);
        assertTrue(cache.write(new ArrayList<FeedCard>(Arrays.asList(post, adminPost, photos, poll))));
        // Closing before reopening means the reads below come from storage, not from the instance
        // that did the writing.
        cache.close();

        cache = new FeedCache(context, 42);
        assertEquals(4, cache.count());
        List<FeedCard> cards = cache.getCards();
        // the unknown "poll" card is skipped; the others come back highest score first
        assertEquals(3, cards.size());
        Post readPost = (Post) cards.get(0);
        assertEquals(post, readPost);
        assertEquals("Ann", readPost.getAuthor().getFirstName());
        assertEquals(adminPost, cards.get(1));
        assertEquals("Doors open", ((AdminPost) cards.get(1)).getMessage());
        assertEquals("a.jpg", ((Photos) cards.get(2)).getPhotos().get(0).getImage().getLargeUrl());

        assertTrue(cache.delete(adminPost));
        // The count drops from four to three, not two, because the poll card is still stored.
        assertEquals(3, cache.count());
        assertEquals(Arrays.<FeedCard>asList(post, photos), cache.getCards());

        // Another guide's cache, opened in between, leaves this one on its own cards.
        FeedCache other = new FeedCache(context, 43);
        // Guide 43 starts empty, and guide 42's instance reads back its own two cards afterwards.
        assertEquals(0, other.count());
        assertEquals(Arrays.<FeedCard>asList(post, photos), cache.getCards());
        other.close();

        assertTrue(cache.deleteAll());
        assertEquals(0, cache.count());
        assertTrue(cache.getCards().isEmpty());
        cache.close();
    }
}
