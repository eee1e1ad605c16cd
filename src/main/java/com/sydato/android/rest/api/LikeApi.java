package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.LikePayload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Likes and unlikes. The answer is the like's new state, in the fields of LikePayload.
 */
public interface LikeApi {
    @POST("likes")
    Call<ResponseBody> like(@Header("X-Session-Id") String sessionId, @Header("X-Device-Id") String deviceId, @Body LikePayload payload);
}
