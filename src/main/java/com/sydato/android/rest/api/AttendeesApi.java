package com.sydato.android.rest.api;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.model.PublicUser;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A guide's attendees: checking in, finding attendees and the current user's connections.
 * gbstHeader is "GBST " followed by the session id.
 */
public interface AttendeesApi {
    @POST("guides/{guideId}/check-ins")
    Call<ResponseBody> checkIn(@Header("Authorization") String gbstHeader, @Path("guideId") long guideId);

    @GET("guides/{guideId}/attendees")
    Call<List<PublicUser>> searchAttendees(@Path("guideId") int guideId, @Query("q") String query, @Query("offset") int offset);

    @GET("guides/{guideId}/connections")
    Call<List<ConnectionUser>> getConnections(@Header("Authorization") String gbstHeader, @Path("guideId") long guideId, @Query("attending") boolean attendingOnly);
}
