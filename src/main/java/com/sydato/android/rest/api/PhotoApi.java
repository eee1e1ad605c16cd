package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.PhotoPayload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The photo albums of a guide: an album's photos, newest first, and the upload of a photo to an album.
 */
public interface PhotoApi {
    @GET("guides/{guideId}/albums/{albumId}/photos")
    Call<ResponseBody> getAlbumPhotos(@Path("guideId") int guideId, @Path("albumId") long albumId);

    @POST("guides/{guideId}/albums/{albumId}/photos")
    Call<ResponseBody> uploadPhoto(@Path("guideId") int guideId, @Path("albumId") long albumId, @Body PhotoPayload payload);
}
