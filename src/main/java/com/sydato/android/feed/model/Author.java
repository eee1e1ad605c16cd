/*
 * Author data that Gson fills through the SerializedName fields and that is passed around as a
 * Parcelable. writeToParcel and the Parcel constructor use the same field order, with the profile
 * nested as a parcelable, and CREATOR rebuilds instances from a parcel. Two authors are equal when
 * their ids match, whatever their names or profiles.
 */
package com.sydato.android.feed.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user who wrote a post or comment, or who checked in.
 */
public class Author implements Parcelable {

    @SerializedName("id")
    private int mId;

    /**
     * A string id kept beside the numeric one. It goes through the parcel but takes no part in
     * equals.
     */
    @SerializedName("id_legacy")
    private String mIdLegacy;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    @SerializedName("app_profile")
    private AppProfile mAppProfile;

    public Author() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public Author(Parcel in) {
        mId = in.readInt();
        mIdLegacy = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mAvatarUrl = in.readString();
        // AppProfile's class loader is passed so the nested parcelable's class can be found while
        // unmarshalling.
        mAppProfile = in.readParcelable(AppProfile.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public String getIdLegacy() {
        return mIdLegacy;
    }

    public String getFirstName() {
        return mFirstName;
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
    public String getName(Context context) {
        // First name "Ann" with no last name gives "Ann ", which is trimmed to "Ann". With neither
        // part the result is an empty string.
        return ((mFirstName != null ? mFirstName : "") + " " + (mLastName != null ? mLastName : "")).trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be written here and read at the same position in the Parcel
        // constructor. Otherwise every later field is read shifted.
        dest.writeInt(mId);
        dest.writeString(mIdLegacy);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mAvatarUrl);
        dest.writeParcelable(mAppProfile, flags);
    }

    public static final Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // isAssignableFrom also accepts subclasses of Author, so any of them with the same id
        // counts as equal.
        if (o == null || !Author.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Author other = (Author) o;

        return getId() == other.getId();
    }
}
