package com.sydato.android.feed.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * A photo of one of the guide's albums, as a photos card lists it.
 */
public class Photo {

    @SerializedName("id")
    private int mId;

    @SerializedName("album_id")
    private long mAlbumId;

    @SerializedName("like_count")
    private int mLikeCount;

    @SerializedName("created_at")
    private String mCreatedAt;

    /**
     * Null when the photo has no image yet.
     */
    @SerializedName("image")
    private Image mImage;

    public int getId() {
        return mId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    /**
     * Parses the stored ISO timestamp on every call.
     */
    public Date getCreatedAt() {
        return DateUtil.parseIsoTimestamp(mCreatedAt);
    }

    public Image getImage() {
        return mImage;
    }

    public static class Image {
        @SerializedName("large_url")
        private String mLargeUrl;

        public String getLargeUrl() {
            return mLargeUrl;
        }
    }
}
