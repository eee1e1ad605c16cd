package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;

/**
 * Opens a URL of the guide: a photo album's URL in the gallery, any other with the system.
 */
public class UriLauncher {

    public static void launch(String url, Context context) {
        Long albumId = PhotoAlbumUtil.getAlbumId(url);
        if (albumId != null) {
            GalleryActivity.start(-1, albumId, (int) GlobalsUtil.GUIDE_ID, context);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
