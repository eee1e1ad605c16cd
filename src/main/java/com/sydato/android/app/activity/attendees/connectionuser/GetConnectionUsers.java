package com.sydato.android.app.activity.attendees.connectionuser;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AttendeesApi;

import java.util.List;

/**
 * Fetches the logged-in user's connections from the backend; with attendingOnly, only those who
 * checked in to the guide. The result is null when the call fails.
 */
public class GetConnectionUsers extends AsyncTask<Void, Void, List<ConnectionUser>> {
    private final Context mContext;
    private final boolean mAttendingOnly;
    private final long mGuideId;

    public GetConnectionUsers(Context context, boolean attendingOnly, long guideId) {
        mContext = context;
        mAttendingOnly = attendingOnly;
        mGuideId = guideId;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<ConnectionUser> doInBackground(Void... params) {
        return (List<ConnectionUser>) new RestClient("https://attendees.example/", (Class<?>) null).requestSync(AttendeesApi.class,
                "getConnections", "GBST " + SessionState.getInstance(mContext).getData(), mGuideId, mAttendingOnly);
    }
}
