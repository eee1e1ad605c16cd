/*
 * User post card that Gson fills with text, author and creation time. The parcel code writes these
 * after Posting's fields, with the author nested as a Parcelable. equals combines Posting's
 * equality with the text, the author and the parsed creation time.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Author;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * A user's post ("comment" card). Its parcel layout is the Posting fields followed by the three
 * fields declared here.
 */
public class Post extends Posting {

    @SerializedName("text")
    private String mText;

    @SerializedName("author")
    private Author mAuthor;

    @SerializedName("created_at")
    private String mCreatedAt;

    public Post() { }

    public Post(Parcel in) {
        // Reads Posting's fields first, then text, author and time, the same order writeToParcel
        // uses.
        super(in);

        mText = in.readString();
        // Author's class loader lets the nested author be rebuilt through Author.CREATOR.
        mAuthor = in.readParcelable(Author.class.getClassLoader());
        mCreatedAt = in.readString();
    }

    public String getText() {
        return mText;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    /**
     * Parses the stored ISO timestamp on every call.
     */
    public Date getCreatedAt() {
        return DateUtil.parseIsoTimestamp(mCreatedAt);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mText);
        // writeParcelable records the author's class along with its fields, and readParcelable
        // needs that to find Author.CREATOR.
        dest.writeParcelable(mAuthor, flags);
        dest.writeString(mCreatedAt);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Post.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Post other = (Post) o;

        // Authors compare by id only, so two posts whose authors share an id but have different
        // names still match here.
        return super.equals(o) &&
               getText().equals(other.getText()) &&
               getAuthor().equals(other.getAuthor()) &&
               getCreatedAt().equals(other.getCreatedAt());
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
