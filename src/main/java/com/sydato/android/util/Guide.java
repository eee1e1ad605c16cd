/*
 * Holds the current event's id, product identifier and summary, and locates its downloaded files.
 * The bundle directory is guide-<id> inside the app's files folder, and getDatabase opens
 * guide.sqlite there. All fields are final once constructed.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.persistence.GuideDatabase;

import org.joda.time.DateTimeZone;

import java.io.File;

/**
 * The current event: its id, its product identifier at the backend, its summary and the files of
 * its bundle.
 */
public class Guide {
    private final int mGuideId;
    private final String mProductIdentifier;
    private final Summary mSummary;
    private final Bundle mBundle;

    public Guide(Context context, int guideId, String productIdentifier, Summary summary) {
        mGuideId = guideId;
        mProductIdentifier = productIdentifier;
        mSummary = summary;
        // The directory is only named here, not created; for example, guide 12 maps to
        // <filesDir>/guide-12.
        mBundle = new Bundle(new File(context.getFilesDir(), "guide-" + guideId));
    }

    public int getGuideId() {
        return mGuideId;
    }

    public String getProductIdentifier() {
        return mProductIdentifier;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The guide's own SQLite database, a file of its bundle.
     */
    public GuideDatabase getDatabase(Context context) {
        // Each call goes to GuideDatabase.open with the bundle's guide.sqlite file and this
        // guide's id.
        return GuideDatabase.open(mBundle.getFile("guide.sqlite"), mGuideId);
    }

    public static class Summary {
        /**
         * Zone in which the guide's local SQL date-times are read and written, as DateUtil and
         * ScheduleUtil do.
         */
        public final DateTimeZone dateTimeZone;
        public final String iconPath;

        public Summary(DateTimeZone dateTimeZone, String iconPath) {
            this.dateTimeZone = dateTimeZone;
            this.iconPath = iconPath;
        }
    }

    /**
     * The guide's downloaded files.
     */
    public static class Bundle {
        private final File mDirectory;

        public Bundle(File directory) {
            mDirectory = directory;
        }

        public File getFile(String path) {
            return new File(mDirectory, path);
        }
    }
}
