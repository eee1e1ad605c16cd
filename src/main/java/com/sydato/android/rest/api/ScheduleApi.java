package com.sydato.android.rest.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * The schedules of the signed-in user's connections. gbstHeader is "GBST " followed by the
 * session id.
 */
public interface ScheduleApi {
    @GET("guides/{guideId}/schedule-connections")
    Call<List<ScheduleConnection>> getScheduleConnections(@Header("Authorization") String gbstHeader, @Path("guideId") int guideId);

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
