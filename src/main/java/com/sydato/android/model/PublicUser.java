/*
 * Gson fills the fields from the JSON keys named in SerializedName, and the object passes between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: five strings, then the AppProfile. CREATOR rebuilds instances through that
 * constructor.
 */
package com.sydato.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.AppProfile;

/**
 * An attendee of a guide as the backend lists it: ids, name, avatar and app profile.
 */
public class PublicUser implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("id_legacy")
    private String mIdLegacy;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    /**
     * Written and read as a nested Parcelable, so its own parcel format must stay stable too.
     */
    @SerializedName("app_profile")
    private AppProfile mAppProfile;

    public PublicUser() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public PublicUser(Parcel in) {
        mId = in.readString();
        mIdLegacy = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mAvatarUrl = in.readString();
        // The AppProfile class loader lets the nested object's class be found when unparceling; a
        // null profile comes back as null.
        mAppProfile = in.readParcelable(AppProfile.class.getClassLoader());
    }

    public String getId() {
        return mId;
    }

    public String getIdLegacy() {
        return mIdLegacy;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public AppProfile getAppProfile() {
        return mAppProfile;
    }

    /**
     * First and last name joined with a space; a missing part is left out.
     */
    public String getName() {
        // Nulls become empty strings before the join, and trim drops the space left over. So first
        // name X with no last name gives "X", and both missing gives "".
        return ((mFirstName != null ? mFirstName : "") + " " + (mLastName != null ? mLastName : "")).trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mIdLegacy);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mAvatarUrl);
        dest.writeParcelable(mAppProfile, flags);
    }

    public static final Creator<PublicUser> CREATOR = new Parcelable.Creator<PublicUser>() {
        @Override
        public PublicUser createFromParcel(Parcel source) {
            return new PublicUser(source);
        }

        @Override
        public PublicUser[] newArray(int size) {
            return new PublicUser[size];
        }
    };
}
