package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.Date;

/**
 * Builds the row data of sessions for the schedule day that starts at the offset hour of the date.
 */
public class ScheduleRowDataFactory {
    private final DateTimeZone mZone;
    private final Date mDayStart;
    private final Date mDayEnd;
    private final EventConnectionDao mEventConnectionDao;
    private final GuideEventLocationDao mLocationDao;

    public ScheduleRowDataFactory(LocalDate date, int hourOffset, DateTimeZone zone, Context context,
                                  GuideTrackDao trackDao, EventConnectionDao eventConnectionDao,
                                  GuideEventLocationDao locationDao) {
        mZone = zone;
        mDayStart = date.toLocalDateTime(new LocalTime(hourOffset, 0)).toDate(zone.toTimeZone());
        mDayEnd = date.plusDays(1).toLocalDateTime(new LocalTime(hourOffset, 0)).toDate(zone.toTimeZone());
        mEventConnectionDao = eventConnectionDao;
        mLocationDao = locationDao;
    }

    /**
     * A session outside the schedule day shows its day with its times. The schedule is not read
     * from myScheduleDao: rows check it when they bind, so they follow later changes.
     */
    public ScheduleRowData fromEventCursor(GuideEventCursor event, MyScheduleItemDao myScheduleDao, boolean countConnections) {
        long id = event.getId();
        Date start = DateUtil.fromSqlDateTime(event.getLocalStartTimeString(), mZone);
        Date end = DateUtil.fromSqlDateTime(event.getLocalEndTimeString(), mZone);
        boolean onDay = !start.before(mDayStart) && start.before(mDayEnd);
        int connections = countConnections ? (int) mEventConnectionDao.queryBuilder().where(
                EventConnectionDao.Properties.GuideId.eq(GlobalsUtil.GUIDE.getGuideId()),
                EventConnectionDao.Properties.EventId.eq(id)).count() : 0;
        return new ScheduleRowData(id, event.getName(), DateUtil.getSessionTime(start, end, mZone, !onDay),
                mLocationDao.getLocationNames(id), start, end, event.isLimited(), connections);
    }
}
