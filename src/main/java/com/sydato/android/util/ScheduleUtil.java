/*
 * Answers questions about the user's own schedule. Membership and conflicts read MyScheduleItem
 * rows from the app-wide GuidebookDatabase. Session times come from the guide's own database and
 * are compared as SQL date-time strings in the guide's zone. The last viewed day is kept per guide
 * in a private preferences file.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.feed.EventsforTrackQuery;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.GuidebookDatabase;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's schedule: what is in it, what overlaps it, and the day last viewed.
 */
public class ScheduleUtil {
    private static final String PREFERENCES = "schedule";
    /**
     * Key prefix; the guide id is appended, so guide 7 uses last_viewed_date_7.
     */
    private static final String LAST_VIEWED_DATE = "last_viewed_date_";

    public static boolean isAddedToMySchedule(Context context, long eventId) {
        MyScheduleItem item = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().load(eventId);
        // A row marked hidden counts as not added; a row with a null hidden flag counts as added.
        return item != null && !Boolean.TRUE.equals(item.getHidden());
    }

    /**
     * The sessions in the user's schedule for the guide, other than the data's own, that overlap
     * the time of any of the data's sessions.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, MyScheduleData data, Guide guide) {
        MyScheduleItemDao myScheduleDao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        List<Long> ids = new ArrayList<>();
        for (MyScheduleItem item : EventsforTrackQuery.getMyScheduleItems(myScheduleDao, guide.getGuideId())) {
            // Collects every schedule item of this guide as a conflict candidate.
            ids.add(item.getId());
        }
        for (int i = 0; i < data.getPositions().size(); i++) {
            // Drops the data's own events so a session never conflicts with itself; boxing selects
            // remove(Object), which removes by value and not by index.
            ids.remove(Long.valueOf(data.getEventId(i)));
        }

        List<GuideEvent> conflicts = new ArrayList<>();
        GuideEventDao eventDao = guide.getDatabase(context).getSession().getGuideEventDao();
        DateTimeZone zone = guide.getSummary().dateTimeZone;
        // Stops early once every candidate has been matched.
        for (int i = 0; i < data.getPositions().size() && !ids.isEmpty(); i++) {
            // Strict overlap test on strings: a candidate starts before this session ends and ends
            // after it starts. Example: 10:00 to 11:00 overlaps 10:30 to 12:00 but not 11:00 to
            // 12:00. String order matches time order only because both sides use the same fixed
            // SQL format.
            for (GuideEvent event : eventDao.queryBuilder().where(
                    GuideEventDao.Properties.Id.in(ids),
                    GuideEventDao.Properties.LocalStartTimeString.lt(DateUtil.toSqlDateTime(data.getEndDate(i), zone)),
                    GuideEventDao.Properties.LocalEndTimeString.gt(DateUtil.toSqlDateTime(data.getStartDate(i), zone))).list()) {
                // Removing the id when it matches keeps an event that overlaps several of the
                // data's sessions from being listed twice.
                if (ids.remove(event.getId())) {
                    conflicts.add(event);
                }
            }
        }
        return conflicts;
    }

    /** True when every session of the data has ended. */
    public static boolean isAllEventsInPast(MyScheduleData data) {
        // With no sessions the loop never runs, so the result is true.
        Date now = new Date();
        for (int i = 0; i < data.getPositions().size(); i++) {
            if (data.getEndDate(i).after(now)) {
                return false;
            }
        }
        return true;
    }

    public static void setLastViewedDate(Context context, LocalDate date, int guideId) {
        // Stored as LocalDate.toString, yyyy-MM-dd, which LocalDate.parse reads back.
        preferences(context).edit().putString(LAST_VIEWED_DATE + guideId, date.toString()).apply();
    }

    /** The schedule day last viewed for the guide; today when none was. */
    public static LocalDate getLastViewedDate(Context context, int guideId) {
        String date = preferences(context).getString(LAST_VIEWED_DATE + guideId, null);
        // Without a stored value the result is today in the device's default zone.
        return date != null ? LocalDate.parse(date) : LocalDate.now();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
