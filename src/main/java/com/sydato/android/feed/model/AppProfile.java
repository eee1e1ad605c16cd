/*
 * Holds a profile's company, position, contact email and website, filled by Gson from the JSON
 * keys given in @SerializedName and passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the four strings in the same order: company, position,
 * contact email, website. A Parcel stores values by position, not by name. equals compares the
 * same four strings field by field.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppProfile implements Parcelable {

    @SerializedName("company")
    private String mCompany;

    @SerializedName("position")
    private String mPosition;

    @SerializedName("contact_email")
    private String mContactEmail;

    @SerializedName("website")
    private String mWebsite;

    public AppProfile() {
    }

    public AppProfile(String mCompany, String mPosition, String mContactEmail, String mWebsite) {
        this.mCompany = mCompany;
        this.mPosition = mPosition;
        this.mContactEmail = mContactEmail;
        this.mWebsite = mWebsite;
    }

    /**
     * CREATOR calls this constructor. Its read order must match writeToParcel exactly, or the
     * values come back shifted into the wrong fields.
     */
    public AppProfile(Parcel in) {
        mCompany = in.readString();
        mPosition = in.readString();
        mContactEmail = in.readString();
        mWebsite = in.readString();
    }

    public String getCompany() {
        return mCompany;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public String getWebsite() {
        return mWebsite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCompany);
        dest.writeString(mPosition);
        dest.writeString(mContactEmail);
        dest.writeString(mWebsite);
    }

    public static final Creator<AppProfile> CREATOR = new Parcelable.Creator<AppProfile>() {
        @Override
        public AppProfile createFromParcel(Parcel source) {
            return new AppProfile(source);
        }

        @Override
        public AppProfile[] newArray(int size) {
            return new AppProfile[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // isAssignableFrom also accepts subclass instances, so a subclass object with the same
        // four values compares equal.
        if (o == null || !AppProfile.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final AppProfile other = (AppProfile) o;

        // This object's four fields are dereferenced, so they must be non-null here. A null field
        // on the other object just gives false.
        return getCompany().equals(other.getCompany()) &&
               getPosition().equals(other.getPosition()) &&
               getContactEmail().equals(other.getContactEmail()) &&
               getWebsite().equals(other.getWebsite());
    }
}
