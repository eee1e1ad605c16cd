/*
 * Shows one session of the guide held in GlobalsUtil.GUIDE, loaded by id from that guide's own
 * database: title and name, start and end time in the guide's time zone, location names and
 * description. getIntent puts a guideId extra, but onCreate does not read it; the session always
 * comes from the global guide, which must be set before this screen opens.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

/**
 * One session of the current guide: its name, time, location and description.
 */
public class EventActivity extends AppCompatActivity {
    public static final String EXTRA_GUIDE_ID = "guideId";
    public static final String EXTRA_EVENT_ID = "eventId";

    public static Intent getIntent(Context context, int guideId, long eventId) {
        return new Intent(context, EventActivity.class)
                .putExtra(EXTRA_GUIDE_ID, guideId)
                .putExtra(EXTRA_EVENT_ID, eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        Guide guide = GlobalsUtil.GUIDE;
        // A missing extra gives id 0. When no session has the id, load returns null and the screen
        // closes.
        long eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0L);
        DaoSession session = guide.getDatabase(this).getSession();
        GuideEvent event = session.getGuideEventDao().load(eventId);
        if (event == null) {
            finish();
            // The return stops onCreate so that no view is filled from a null event.
            return;
        }
        setTitle(event.getName());
        ((TextView) findViewById(R.id.eventName)).setText(event.getName());
        ((TextView) findViewById(R.id.eventTime)).setText(DateUtil.getSessionTime(
                DateUtil.getLocalizedDate(this, event.getLocalStartTimeString()),
                DateUtil.getLocalizedDate(this, event.getLocalEndTimeString()),
                guide.getSummary().dateTimeZone, true));
        ((TextView) findViewById(R.id.eventLocation)).setText(session.getGuideEventLocationDao().getLocationNames(eventId));
        ((TextView) findViewById(R.id.eventDescription)).setText(event.getDescription());
    }
}
