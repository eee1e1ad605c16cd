package com.sydato.android.app.activity.photos;

/**
 * A photo album of a guide, the target of a photo upload.
 */
public class Album {
    private final long mId;
    private final int mGuideId;
    /**
     * The album's cover photo, -1 when none is known.
     */
    private final long mCoverPhotoId;

    public Album(long id, int guideId, long coverPhotoId) {
        mId = id;
        mGuideId = guideId;
        mCoverPhotoId = coverPhotoId;
    }

    public long getId() {
        return mId;
    }

    public int getGuideId() {
        return mGuideId;
    }
}
