/*
 * Sends a check-in request for one guide through RestClient and reports back through
 * ActionResponseCallback. Only on success does it mark the guide as attended in
 * CurrentUserAttendingEvents, and it does so before calling onSuccess, so the callback already
 * sees the new state. A failed response and a thrown error both go to onError.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AttendeesApi;

import retrofit2.Response;

/**
 * Checks the logged-in user in to a guide at the backend and records it in
 * CurrentUserAttendingEvents.
 */
public class CheckInAction {
    private final Context mContext;
    private final long mGuideId;

    public CheckInAction(Context context, long guideId) {
        mContext = context;
        mGuideId = guideId;
    }

    /**
     * The callback is answered on the main thread.
     */
    public void run(final ActionResponseCallback callback) {
        RestClient client = new RestClient("https://attendees.example/", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                // Recorded before the callback runs, so code called from onSuccess reads the guide
                // as attended.
                CurrentUserAttendingEvents.getInstance().setAttendance(mGuideId, true);
                callback.onSuccess();
            }

            @Override
            public void onFailure(Response<Object> response) {
                callback.onError();
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError();
            }
        });
        // The session data from SessionState, after a fixed prefix, goes as the first argument,
        // followed by the guide id.
        client.requestAsync(AttendeesApi.class, "checkIn", "GBST " + SessionState.getInstance(mContext).getData(), mGuideId);
    }
}
