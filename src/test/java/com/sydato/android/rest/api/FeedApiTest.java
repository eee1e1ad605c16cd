/*
 * Exercises FeedApi and LikeApi calls end to end against the rule's backend. call() builds a
 * RestClient with a callback, sends a method chosen by name with its arguments through
 * requestAsync, waits for a response and returns its body, recording refused responses in mFailed.
 * The main test signs in and then creates a post, comments on it and on an admin post, and likes
 * the post, reading the feed back after each stage; it then reports and deletes through a Retrofit
 * interface built from the client. The other test sends an unknown session and expects a 401 to
 * reach onFailure.
 */
package com.sydato.android.rest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.AdminCommentPayload;
import com.sydato.android.rest.payload.CommentPayload;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.rest.response.GetFeedResponse;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    /**
     * Set by both the success and the refused callback; reset at the start of each call so waitFor
     * waits for that call's response.
     */
    private Response<Object> mResponse;
    private boolean mFailed;

    private Object call(Class<?> api, String method, Object... args) throws Exception {
        mResponse = null;
        // Made here, after the rule started the stand-in: backend.url is read when a RestClient is made.
        new RestClient("https://builder.example/", new RestClient.RestCallback() {
            public void onSuccess(Response<Object> response) {
                mResponse = response;
            }

            public void onFailure(Response<Object> response) {
                mFailed = true;
                mResponse = response;
            }

            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        }).requestAsync(api, method, args);
        BackendTestSupport.waitFor(() -> mResponse != null);
        return mResponse.body();
    }

    private GetFeedResponse feed() {
        return (GetFeedResponse) new RestClient("https://feed-service.example/", GetFeedResponse.class)
                .requestSync(FeedApi.class, "getFeed", "event-1");
    }

    @Test
    public void postCommentLikeReportDelete() throws Exception {
        int authorId = Integer.parseInt(BackendTestSupport.signIn("Ann").getId());
        String session = SessionState.getInstance(RuntimeEnvironment.getApplication()).getData();
        // Feed write calls take the session behind a "GBST " prefix, while the like call takes the
        // bare session along with a device id.
        String gbst = "GBST " + session;

        Post post = (Post) call(FeedApi.class, "createPost", gbst, new PostPayload("event-1", 1, "Hello", authorId));
        assertEquals("Hello", post.getText());
        assertEquals(authorId, post.getAuthor().getId());
        GetFeedResponse feed = feed();
        // The event-1 feed grows from five cards to six, and the new post comes first.
        assertEquals(6, feed.getCount());
        assertEquals(post.getId(), ((Post) feed.getCards().get(0)).getId());

        Comment comment = (Comment) call(FeedApi.class, "createComment", gbst,
                new CommentPayload("event-1", post.getId(), "Hi Ann", authorId));
        assertEquals("Hi Ann", comment.getText());
        // This feed was read before the comments, and its second card is the admin post they
        // target.
        AdminPost adminPost = (AdminPost) feed.getCards().get(1);
        call(FeedApi.class, "createComment", gbst,
                new AdminCommentPayload("event-1", adminPost.getId(), "Thanks", authorId));
        assertTrue(call(LikeApi.class, "like", session, "device-1",
                new LikePayload(post.getId(), Like.ContentType.COMMENT, true)) != null);

        // After a fresh read the post shows one like and its comment, and the admin post shows its
        // own comment.
        feed = feed();
        Post shown = (Post) feed.getCards().get(0);
        assertEquals(1, shown.getLikeCount());
        assertEquals("Hi Ann", shown.getComments().get(0).getText());
        assertEquals("Thanks", ((AdminPost) feed.getCards().get(1)).getComments().get(0).getText());

        // getClient().create gives a FeedApi whose calls run synchronously with execute(), so
        // success is read straight from each Response.
        FeedApi api = new RestClient("https://feed-api.example/", Post.class).getClient().create(FeedApi.class);
        assertTrue(api.reportComment("device-1", post.getId(), new ReportPayload("event-1")).execute().isSuccessful());
        assertTrue(api.deletePost(gbst, post.getId()).execute().isSuccessful());
        // After the delete, no card left in the feed may be a Post.
        for (FeedCard card : feed().getCards()) {
            assertFalse(card instanceof Post);
        }
    }

    @Test
    public void refusedCallReachesOnFailure() throws Exception {
        // An unknown session is refused; onFailure(Response) sets mFailed and stores the response,
        // so its code can be checked as 401.
        call(FeedApi.class, "createPost", "GBST unknown", new PostPayload("event-1", 1, "Hi", 1));
        assertTrue(mFailed);
        assertEquals(401, mResponse.code());
    }
}
