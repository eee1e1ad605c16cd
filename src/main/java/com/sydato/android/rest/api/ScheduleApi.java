package com.sydato.android.rest.api;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.payload.SchedulePayload;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The signed-in user's schedule and the schedules of the user's connections. gbstHeader is
 * "GBST " followed by the session id.
 */
public interface ScheduleApi {
    @GET("guides/{guideId}/schedule-connections")
    Call<List<ScheduleConnection>> getScheduleConnections(@Header("Authorization") String gbstHeader, @Path("guideId") int guideId);

    /** Adds the payload's sessions to the user's schedule of the guide. */
    @POST("guides/{guideId}/schedule")
    Call<ResponseBody> addToSchedule(@Header("Authorization") String gbstHeader, @Path("guideId") int guideId, @Body SchedulePayload payload);

    /** Takes the payload's sessions out of the user's schedule of the guide with its product identifier. */
    @POST("schedule/removals")
    Call<ResponseBody> removeFromSchedule(@Header("Authorization") String gbstHeader, @Body SchedulePayload payload);

    /** One connection and the ids of the guide's sessions in that connection's schedule. */
    class ScheduleConnection {
        @SerializedName("user_id")
        private long mUserId;

        @SerializedName("session_ids")
        private List<Long> mSessionIds;

        public long getUserId() {
            return mUserId;
        }

        public List<Long> getSessionIds() {
            return mSessionIds;
        }
    }
}
