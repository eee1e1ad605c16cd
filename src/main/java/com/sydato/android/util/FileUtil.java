package com.sydato.android.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The folder of that name in the app's files folder, created when absent.
     */
    public static String getAppDataPath(Context context, String directory) {
        File dir = new File(context.getFilesDir(), directory);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
