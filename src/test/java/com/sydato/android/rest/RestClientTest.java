/*
 * Checks RestClient by fetching the event-1 feed twice from the rule's backend: once with
 * requestAsync, whose callback stores the body in mBody while waitFor polls it, and once with
 * requestSync on the same client. The response class given to the constructor decides what the
 * body is parsed into, here GetFeedResponse. The feed is expected to hold five cards, the first an
 * AdminPost with a known title, and the synchronous call must agree on the count.
 */
package com.sydato.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    /**
     * A one-slot holder that the success callback fills and that waitFor polls until it is no
     * longer null.
     */
    private final Object[] mBody = new Object[1];

    @Test
    public void fetchesFeedAsyncAndSync() throws Exception {
        RestClient client = new RestClient("https://feed-service.example/", GetFeedResponse.class,
                new RestClient.RestCallback() {
                    public void onSuccess(Response<Object> response) {
                        mBody[0] = response.body();
                    }

                    // Both failure callbacks do nothing, so a failed request leaves mBody null and
                    // waitFor does not return on it.
                    public void onFailure(Response<Object> response) {
                    }

                    public void onFailure(Throwable t) {
                    }
                });
        client.requestAsync(FeedApi.class, "getFeed", "event-1");
        BackendTestSupport.waitFor(() -> mBody[0] != null);

        GetFeedResponse feed = (GetFeedResponse) mBody[0];
        assertEquals(5, feed.getCount());
        assertEquals("Lunch is served", ((AdminPost) feed.getCards().get(0)).getTitle());

        // The same client, callback included, serves the synchronous call, whose result is
        // returned directly instead.
        GetFeedResponse again = (GetFeedResponse) client.requestSync(FeedApi.class, "getFeed", "event-1");
        assertEquals(feed.getCount(), again.getCount());
        assertTrue(again.getCards().get(1) instanceof AdminPost);
    }
}
