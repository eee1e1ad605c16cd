/*
 * Retrofit interface for the feed, called by name through RestClient. The two createComment
 * overloads are chosen by the payload's runtime class. Methods returning ResponseBody leave any
 * JSON conversion to the RestClient's response class.
 */
package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.payload.AdminCommentPayload;
import com.sydato.android.rest.payload.CommentPayload;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.rest.payload.ReportPayload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The feed service. gbstHeader is "GBST " followed by the session id.
 */
public interface FeedApi {
    /**
     * The raw body becomes a typed object only when the RestClient was built with a response
     * class.
     */
    @GET("feed/{productIdentifier}")
    Call<ResponseBody> getFeed(@Path("productIdentifier") String productIdentifier);

    @POST("feed/posts")
    Call<Post> createPost(@Header("Authorization") String gbstHeader, @Body PostPayload payload);

    @POST("feed/comments")
    Call<Comment> createComment(@Header("Authorization") String gbstHeader, @Body CommentPayload payload);

    /**
     * Same name as the method above; passing an AdminCommentPayload selects this one.
     */
    @POST("feed/admin-comments")
    Call<Comment> createComment(@Header("Authorization") String gbstHeader, @Body AdminCommentPayload payload);

    @DELETE("feed/posts/{id}")
    Call<ResponseBody> deletePost(@Header("Authorization") String gbstHeader, @Path("id") int id);

    /**
     * Identified by the X-Device-Id header rather than a GBST session header.
     */
    @POST("feed/posts/{id}/reports")
    Call<ResponseBody> reportComment(@Header("X-Device-Id") String deviceId, @Path("id") int id, @Body ReportPayload payload);
}
