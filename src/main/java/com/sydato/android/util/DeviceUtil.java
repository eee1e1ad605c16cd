package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id the backend knows this installation by: made once and kept in the app's preferences.
 */
public class DeviceUtil {
    private static final String PREFS_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
