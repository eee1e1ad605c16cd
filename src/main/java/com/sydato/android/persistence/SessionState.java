package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a user is logged in, kept in SharedPreferences as the session id that the backend gave
 * at login. getData() is that id, null when nobody is logged in.
 */
public class SessionState {
    private static final String PREFS_NAME = "session_state";
    private static final String KEY_SESSION_ID = "session_id";

    private final SharedPreferences mPrefs;

    private SessionState(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SessionState getInstance(Context context) {
        return new SessionState(context);
    }

    public String getData() {
        return mPrefs.getString(KEY_SESSION_ID, null);
    }

    /**
     * A null session id logs the user out.
     */
    public void setData(String sessionId) {
        mPrefs.edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public boolean isUserLoggedIn() {
        return getData() != null;
    }
}
