/*
 * Picks an image through the system content picker and uploads it, Base64-encoded, to one album of
 * the guide. uploadPhoto starts the picker from a fragment. The fragment's result then goes to
 * handleActivityResult, which reads the picked content and sends it through a RestClient inside a
 * queued Task. It then posts a PhotoUploadEvent whose type says whether the request gave a result.
 */
package com.sydato.android.app.activity.photos;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.messaging.event.PhotoUploadEvent;
import com.sydato.android.network.Task;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.payload.PhotoPayload;
import com.sydato.android.util.Guide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

/**
 * Lets the user pick an image and uploads it to an album of the guide. The picked image comes
 * back to the fragment's onActivityResult with PICK_IMAGE_REQUEST_CODE, which hands it to
 * handleActivityResult; the end of the upload is posted as a PhotoUploadEvent.
 */
public class PhotoUploader {
    /**
     * Passed to startActivityForResult, so the fragment can tell the picker's result from its
     * other results by this value.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 10;

    private final Guide mGuide;
    private final Album mAlbum;

    public PhotoUploader(Guide guide, Album album) {
        mGuide = guide;
        mAlbum = album;
    }

    public void uploadPhoto(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        final ContentResolver contentResolver = fragment.getContext().getContentResolver();
        final Uri imageUri = data.getData();
        final RestClient client = new RestClient("https://photos.example/", Photo.class);

        new Task<Object>() {
            @Override
            protected Object execute() {
                // Try-with-resources closes the stream whether the copy finishes or throws. The
                // stream is read in 8192-byte chunks, so a 10,000-byte image takes one full chunk
                // and one of 1,808 bytes before read returns -1.
                try (InputStream in = contentResolver.openInputStream(imageUri)) {
                    ByteArrayOutputStream image = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        image.write(buffer, 0, n);
                    }
                    // NO_WRAP keeps the Base64 text on one line. The 10,000 bytes above become
                    // 13,336 characters, four for every three bytes rounded up.
                    PhotoPayload payload = new PhotoPayload(mGuide.getProductIdentifier(),
                            Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP));
                    return client.requestSync(PhotoApi.class, "uploadPhoto", mAlbum.getGuideId(), mAlbum.getId(), payload);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute() {
                EventBus.getDefault().post(new PhotoUploadEvent(getResult() != null ?
                        PhotoUploadEvent.EventType.SUCCESS : PhotoUploadEvent.EventType.FAILURE));
            }
        }.queue();
    }
}
