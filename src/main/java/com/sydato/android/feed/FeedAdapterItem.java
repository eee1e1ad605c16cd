/*
 * Pairs a feed object with one of the view-type constants. The constants run from BANNER (0) to
 * EMPTY (11). compareTo orders items by view type, so sorting puts lower constants first, for
 * example banners before comments.
 */
package com.sydato.android.feed;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedAdapterItem<T> implements Comparable<FeedAdapterItem> {

    /**
     * With SOURCE retention the annotation only serves lint's checks of view-type arguments and is
     * not kept in the compiled class.
     */
    @IntDef({BANNER, COMMENT, ADMIN, JOIN_THE_FUN, CHECK_IN, LATEST_CHECK_IN, PHOTOS_ADDED, PHOTOS_POPULAR, PHOTOS_RECENT, UPCOMING_SESSION, MOST_POPULAR_SESSION, EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    public static final int BANNER = 0;
    public static final int COMMENT = 1;
    public static final int ADMIN = 2;
    public static final int JOIN_THE_FUN = 3;
    public static final int CHECK_IN = 4;
    public static final int LATEST_CHECK_IN = 5;
    public static final int PHOTOS_ADDED = 6;
    public static final int PHOTOS_POPULAR = 7;
    public static final int PHOTOS_RECENT = 8;
    public static final int UPCOMING_SESSION = 9;
    public static final int MOST_POPULAR_SESSION = 10;
    public static final int EMPTY = 11;

    T mObject;
    int mViewType;

    public FeedAdapterItem(T object, @ViewType int viewType) {
        mObject = object;
        mViewType = viewType;
    }

    public T getObject() {
        return mObject;
    }

    @ViewType
    public int getViewType() {
        return mViewType;
    }

    @Override
    public int compareTo(FeedAdapterItem another) {
        // Uses the difference of the types: COMMENT (1) against PHOTOS_ADDED (6) gives -5, so the
        // comment sorts first; a null other item sorts after this one.
        return this == null ? 1 : another == null ? -1 :
               getViewType() - another.getViewType();
    }
}
