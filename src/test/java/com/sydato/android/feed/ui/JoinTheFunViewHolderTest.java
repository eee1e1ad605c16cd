/*
 * Tests the join-the-fun card and the photo upload it leads to. A click on its button posts a
 * sticky JOIN_THE_FUN FeedEvent. The test then does by hand what the feed screen does for that
 * event: it sets the global guide, stores menu items that point at albums, adds a fragment and
 * asks PhotoUploader to start a content picker. Each picked file is handed back through
 * handleActivityResult, and the outcome is read from the PhotoUploadEvents this test receives
 * while it is registered on the EventBus.
 */
package com.sydato.android.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoUploadEvent;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.PhotoAlbumUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class JoinTheFunViewHolderTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    /**
     * Upload event types in arrival order; only filled while the test object is registered on the
     * bus.
     */
    private final List<PhotoUploadEvent.EventType> mUploads = new ArrayList<>();

    /**
     * greenrobot EventBus finds this handler by its onEventMainThread name and calls it on the
     * main thread for each PhotoUploadEvent.
     */
    public void onEventMainThread(PhotoUploadEvent event) {
        mUploads.add(event.getEventType());
    }

    @Test
    public void buttonAsksToJoinAndPickedPhotoIsUploadedToFirstAlbum() throws Exception {
        ObservableActivity activity = Robolectric.buildActivity(ObservableActivity.class).setup().get();
        JoinTheFunViewHolder holder = JoinTheFunViewHolder.create(new FrameLayout(activity));
        JoinTheFunViewHolder.configure(holder);
        holder.itemView.findViewById(R.id.joinTheFunAddPhotoButton).performClick();
        // removeStickyEvent returns the event and also takes it off the bus, so nothing is left
        // over for later tests.
        assertEquals(FeedEvent.EventType.JOIN_THE_FUN,
                EventBus.getDefault().removeStickyEvent(FeedEvent.class).getEventType());

        // As FeedFragment does on JOIN_THE_FUN and in onActivityResult.
        GlobalsUtil.GUIDE_ID = 7;
        GlobalsUtil.GUIDE = new Guide(activity, 7, "event-7", null);
        // The two menu items link to albums 42 and 43; getGuideAlbumIds is expected to list 42
        // first, which is the album read back after the upload.
        GlobalsUtil.GUIDE.getDatabase(activity).getSession().getGuideMenuItemDao().insertInTx(
                new GuideMenuItem(1L, "guide://albums/42"), new GuideMenuItem(2L, "guide://albums/43"));
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so uploadPhoto can start the picker from it on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "feed").commitNow();
        PhotoUploader uploader = new PhotoUploader(GlobalsUtil.GUIDE,
                new Album(PhotoAlbumUtil.getGuideAlbumIds(activity).get(0), 7, -1L));
        uploader.uploadPhoto(fragment);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The support FragmentActivity packs the fragment's index into the upper bits of a
        // fragment's request code, so only the low 16 bits hold the 10 that was asked for.
        assertEquals(10, pick.requestCode & 0xffff);

        // Registering only around the uploads keeps mUploads limited to their events, and the
        // finally block unregisters even when an assertion fails, so the test object is not left
        // on the default bus.
        EventBus.getDefault().register(this);
        try {
            File image = new File(activity.getCacheDir(), "picked.jpg");
            Files.write(image.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            // A RESULT_OK reply for request 10 with a file Uri plays the part of the picker; the
            // upload finishes asynchronously, so the test waits for the first event.
            uploader.handleActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)), fragment);
            BackendTestSupport.waitFor(() -> mUploads.size() == 1);
            assertEquals(PhotoUploadEvent.EventType.SUCCESS, mUploads.get(0));
            // Album 42 of guide 7 is read back to confirm that exactly one photo was stored.
            Photo[] album = (Photo[]) new RestClient("https://photos.example/", Photo[].class)
                    .requestSync(PhotoApi.class, "getAlbumPhotos", 7, 42L);
            assertEquals(1, album.length);

            // The stand-in refuses an empty image.
            Files.write(image.toPath(), new byte[0]);
            // The same reply with an emptied file is expected to end in a FAILURE event, the
            // second one collected.
            uploader.handleActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)), fragment);
            BackendTestSupport.waitFor(() -> mUploads.size() == 2);
            assertEquals(PhotoUploadEvent.EventType.FAILURE, mUploads.get(1));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
