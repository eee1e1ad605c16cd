/*
 * Lists the sessions of one schedule day. ScheduleUtil supplies the day last viewed for the guide,
 * and LoadSessionItems loads that day's sessions. The resulting cursor and row data fill a
 * ScheduleRecyclerCursorAdapter set on a SessionCardView. The guide id defaults to
 * GlobalsUtil.GUIDE's, and the loader and time zone always use GlobalsUtil.GUIDE, so it must be
 * set before this screen opens.
 */
package com.sydato.android.app.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sydato.android.R;
import com.sydato.android.feed.EventsforTrackQuery;
import com.sydato.android.feed.LoadSessionItems;
import com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter;
import com.sydato.android.feed.ui.SessionCardView;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * The guide's sessions of the schedule day last viewed, with the same rows as the session cards.
 */
public class ScheduleActivity extends AppCompatActivity {
    /**
     * The same offset goes to EventsforTrackQuery and to LoadSessionItems, so changing it here
     * changes both.
     */
    private static final int HOUR_OFFSET = 4;

    private SessionCardView mView;
    private LocalDate mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        int guideId = getIntent().getIntExtra("guideId", GlobalsUtil.GUIDE.getGuideId());
        mDate = ScheduleUtil.getLastViewedDate(this, guideId);
        // Full weekday name, day of month and full month name, in the default locale.
        setTitle(mDate.toString("EEEE d MMMM"));
        mView = new SessionCardView(findViewById(R.id.scheduleContent), this, null, null, mDate);

        LoadSessionItems loadItems = LoadSessionItems.getLoadAll(new EventsforTrackQuery(mDate, HOUR_OFFSET, guideId),
                mDate, HOUR_OFFSET, GlobalsUtil.GUIDE, this);
        loadItems.setListener(new LoadSessionItems.Listener() {
            @Override
            public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData) {
                // A null cursor, or an activity already closing, leaves the view unchanged, since
                // the load can finish after the user has left.
                if (cursor != null && !isFinishing()) {
                    mView.setAdapter(new ScheduleRecyclerCursorAdapter(ScheduleActivity.this, cursor,
                            GlobalsUtil.GUIDE.getSummary().dateTimeZone, rowData, null), mDate);
                }
            }
        });
        loadItems.queueSerial();
    }
}
