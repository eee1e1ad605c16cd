package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.EventConnection;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.ScheduleApi;
import com.sydato.android.util.Guide;

import java.util.List;

/**
 * Asks the backend which of the signed-in user's connections have which of the guide's sessions
 * in their schedules, and keeps the answer as the guide's EventConnection rows. Nothing changes
 * when nobody is signed in or the call fails.
 */
public class ScheduleConnectionsRequest extends Task<Void> {
    private static final String BASE_URL = "https://schedule.example/";

    private final Context mContext;
    private final Guide mGuide;

    public ScheduleConnectionsRequest(Context context, Guide guide) {
        mContext = context.getApplicationContext();
        mGuide = guide;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void execute() throws Cancelled {
        SessionState session = SessionState.getInstance(mContext);
        if (!session.isUserLoggedIn()) {
            throw new Cancelled();
        }
        final List<ScheduleApi.ScheduleConnection> connections = (List<ScheduleApi.ScheduleConnection>)
                new RestClient(BASE_URL, (Class<?>) null).requestSync(ScheduleApi.class,
                        "getScheduleConnections", "GBST " + session.getData(), mGuide.getGuideId());
        if (connections == null) {
            throw new Cancelled();
        }

        final int guideId = mGuide.getGuideId();
        final EventConnectionDao dao = new GuidebookDatabase(mContext).newAppSession().getEventConnectionDao();
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                dao.queryBuilder().where(EventConnectionDao.Properties.GuideId.eq(guideId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                for (ScheduleApi.ScheduleConnection connection : connections) {
                    for (Long sessionId : connection.getSessionIds()) {
                        dao.insert(new EventConnection(null, guideId, sessionId, connection.getUserId()));
                    }
                }
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute() {
        // the rows are read when the schedule rows load next
    }
}
