package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.model.PublicUser;
import com.sydato.android.network.Task;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AttendeesApi;
import com.sydato.android.util.Guide;

import java.util.List;

/**
 * Finds the guide's attendees whose name matches the query (an empty query matches all), from the
 * given offset on. The listener hears the result on the main thread; it is not called when the
 * request fails.
 */
public class SearchAllAsync extends Task<List<PublicUser>> {

    public interface Listener {
        void onSearchFinished(List<PublicUser> attendees);
    }

    private final String mQuery;
    private final int mOffset;
    private final Guide mGuide;
    private Listener mListener;

    public SearchAllAsync(String query, int offset, Guide guide, Context context) {
        mQuery = query;
        mOffset = offset;
        mGuide = guide;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<PublicUser> execute() {
        return (List<PublicUser>) new RestClient("https://attendees.example/", (Class<?>) null).requestSync(AttendeesApi.class,
                "searchAttendees", mGuide.getGuideId(), mQuery, mOffset);
    }

    @Override
    protected void onPostExecute() {
        if (mListener != null && getResult() != null) {
            mListener.onSearchFinished(getResult());
        }
    }
}
