/*
 * Shows every photo of one album as image views in a LinearLayout, with the photo named by the
 * photoId extra moved to the top. onCreate starts an asynchronous RestClient call for the album's
 * photos, passing the guide and album ids from the extras. mGetPhotosCallback then adds one
 * ImageView per photo and loads its large image with Picasso, or hands a failure to
 * RestClient.onApiCallFailure.
 */
package com.sydato.android.app.activity.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * Shows the photos of one album, the chosen photo first.
 */
public class GalleryActivity extends AppCompatActivity {
    private static final String EXTRA_PHOTO_ID = "photoId";
    private static final String EXTRA_ALBUM_ID = "albumId";
    private static final String EXTRA_GUIDE_ID = "guideId";

    private LinearLayout mPhotosView;
    private RestClient mClient;

    /**
     * photoId is the photo to show first, -1 for none.
     */
    public static void start(int photoId, long albumId, int guideId, Context context) {
        Intent intent = new Intent(context, GalleryActivity.class)
                .putExtra(EXTRA_PHOTO_ID, photoId)
                .putExtra(EXTRA_ALBUM_ID, albumId)
                .putExtra(EXTRA_GUIDE_ID, guideId);
        // Starting an activity from a context that is not an Activity needs NEW_TASK; from an
        // Activity, the new screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mPhotosView = (LinearLayout) findViewById(R.id.galleryPhotos);

        // Photo[].class is the type the response body is read as; onSuccess casts it back to
        // Photo[].
        mClient = new RestClient("https://photos.example/", Photo[].class, mGetPhotosCallback);
        mClient.requestAsync(PhotoApi.class, "getAlbumPhotos",
                getIntent().getIntExtra(EXTRA_GUIDE_ID, -1), getIntent().getLongExtra(EXTRA_ALBUM_ID, -1));
    }

    private RestClient.RestCallback mGetPhotosCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Arrays.asList is fixed size, so it is copied into an ArrayList to allow the remove
            // and add below.
            List<Photo> photos = new ArrayList<>(Arrays.asList((Photo[]) response.body()));
            int chosenPhotoId = getIntent().getIntExtra(EXTRA_PHOTO_ID, -1);
            for (Photo photo : photos) {
                // Example: photos 5, 7, 9 with chosen id 7 become 7, 5, 9; with -1 or an id not in
                // the album, the order is unchanged.
                if (photo.getId() == chosenPhotoId) {
                    photos.remove(photo);
                    photos.add(0, photo);
                    // Leaves the loop right after the list changes, since iterating further over a
                    // modified ArrayList would throw ConcurrentModificationException.
                    break;
                }
            }
            for (Photo photo : photos) {
                ImageView imageView = new ImageView(GalleryActivity.this);
                imageView.setAdjustViewBounds(true);
                // The tag holds the photo id, so a view can be matched back to its photo.
                imageView.setTag(photo.getId());
                mPhotosView.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Picasso.with(GalleryActivity.this).load(photo.getImage().getLargeUrl()).into(imageView);
            }
        }

        @Override
        public void onFailure(Response<Object> response) {
            mClient.onApiCallFailure(getApplicationContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            mClient.onApiCallFailure(getApplicationContext(), t.getLocalizedMessage());
        }
    };
}
