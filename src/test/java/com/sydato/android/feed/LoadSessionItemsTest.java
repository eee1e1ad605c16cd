package com.sydato.android.feed;

import static com.sydato.android.feed.SessionCardsTest.session;
import static com.sydato.android.feed.SessionCardsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.sydato.android.DaoSession;
import com.sydato.android.EventConnection;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadSessionItemsTest {
    private final LocalDate mToday = LocalDate.now();
    private Context mContext;
    private DaoSession mApp;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        GlobalsUtil.GUIDE = new Guide(mContext, 7, "guide-7", new Guide.Summary(DateTimeZone.getDefault(), null));
        GlobalsUtil.GUIDE_ID = 7;
        DateTime today = mToday.toDateTimeAtStartOfDay();
        session(1, "Morning", today.plusHours(10), 60, false);
        session(2, "Noon", today.plusHours(12), 60, false);
        session(3, "Tomorrow", today.plusDays(1).plusHours(10), 60, false);
        mApp = new GuidebookDatabase(mContext).newAppSession();
        mApp.getMyScheduleItemDao().insert(new MyScheduleItem(2L, 7, false, 0));
        mApp.getMyScheduleItemDao().insert(new MyScheduleItem(3L, 7, false, 0));
        mApp.getMyScheduleItemDao().insert(new MyScheduleItem(1L, 7, true, 0));
    }

    private static List<String> names(List<GuideEvent> events) {
        List<String> names = new ArrayList<>();
        for (GuideEvent event : events) {
            names.add(event.getName());
        }
        return names;
    }

    @Test
    public void queryGivesTheDayOrTheIdsAndTheScheduledOnes() {
        GuideEventDao dao = GlobalsUtil.GUIDE.getDatabase(mContext).getSession().getGuideEventDao();
        EventsforTrackQuery day = new EventsforTrackQuery(mToday, 4, 7);
        EventsforTrackQuery ids = new EventsforTrackQuery(mToday, 4, 7, 1, 3);

        assertEquals(Arrays.asList("Morning", "Noon"), names(day.getAll(dao)));
        assertEquals(Arrays.asList("Noon"), names(day.getAttending(dao, mApp.getMyScheduleItemDao())));
        assertEquals(Arrays.asList("Morning", "Tomorrow"), names(ids.getAll(dao)));
        assertEquals(Arrays.asList("Tomorrow"), names(ids.getAttending(dao, mApp.getMyScheduleItemDao())));
    }

    private List<ScheduleRowData> load(LoadSessionItems task, final int[] count) throws Exception {
        final List<List<ScheduleRowData>> result = new ArrayList<>();
        task.setListener(new LoadSessionItems.Listener() {
            @Override
            public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                count[0] = cursor.getCount();
                cursor.close();
                result.add(rowData);
            }
        });
        task.queue();
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void loadsDeliverCursorAndRowsOnTheMainThread() throws Exception {
        mApp.getEventConnectionDao().insert(new EventConnection(null, 7, 2L, 40L));
        mApp.getEventConnectionDao().insert(new EventConnection(null, 7, 2L, 41L));
        int[] count = new int[1];

        List<ScheduleRowData> all = load(LoadSessionItems.getLoadAll(new EventsforTrackQuery(mToday, 4, 7, 1, 3),
                mToday, 4, GlobalsUtil.GUIDE, mContext), count);
        assertEquals(2, count[0]);
        assertEquals(3L, all.get(1).getEventId());
        assertEquals("Tomorrow", all.get(1).getName());

        List<ScheduleRowData> attending = load(LoadSessionItems.getLoadAttending(new EventsforTrackQuery(mToday, 4, 7),
                mToday, 4, GlobalsUtil.GUIDE, mContext), count);
        assertEquals(1, count[0]);
        assertEquals("Noon", attending.get(0).getName());
        assertEquals(2, attending.get(0).getConnectionCount());
    }
}
