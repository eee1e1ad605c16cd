/*
 * Retrofit interface for signing in: signIn posts a SignIn body holding only a name to the
 * sessions path. The reply is read into Session, whose session_id and user fields are exposed
 * read-only through getters. The JSON keys come from the SerializedName annotations.
 */
package com.sydato.android.rest.api;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.CurrentUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sign-in: a name gives a session id and the signed-in user.
 */
public interface SessionApi {
    @POST("sessions")
    Call<Session> signIn(@Body SignIn signIn);

    class SignIn {
        @SerializedName("name")
        private final String mName;

        public SignIn(String name) {
            mName = name;
        }
    }

    class Session {
        @SerializedName("session_id")
        private String mSessionId;

        @SerializedName("user")
        private CurrentUser mUser;

        public String getSessionId() {
            return mSessionId;
        }

        public CurrentUser getUser() {
            return mUser;
        }
    }
}
