package com.sydato.android.util;

/**
 * The current guide, set when the app starts.
 */
public class GlobalsUtil {
    public static Guide GUIDE;
    public static long GUIDE_ID;
}
