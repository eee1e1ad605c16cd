package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydato.android.CurrentUser;

/**
 * The logged-in user, kept in SharedPreferences as JSON. getData() is null when nobody is logged
 * in.
 */
public class CurrentUserState {
    private static final String PREFS_NAME = "current_user_state";
    private static final String KEY_CURRENT_USER = "current_user";

    private final SharedPreferences mPrefs;

    private CurrentUserState(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static CurrentUserState getInstance(Context context) {
        return new CurrentUserState(context);
    }

    public CurrentUser getData() {
        String json = mPrefs.getString(KEY_CURRENT_USER, null);
        return json != null ? new Gson().fromJson(json, CurrentUser.class) : null;
    }

    /**
     * A null user clears the stored one.
     */
    public void setData(CurrentUser currentUser) {
        mPrefs.edit().putString(KEY_CURRENT_USER, currentUser != null ? new Gson().toJson(currentUser) : null).apply();
    }

    /**
     * The id of the logged-in user, null when nobody is logged in.
     */
    public static String getUserId(Context context) {
        CurrentUser currentUser = getInstance(context).getData();
        return currentUser != null ? currentUser.getId() : null;
    }
}
