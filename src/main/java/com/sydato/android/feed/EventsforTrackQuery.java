/*
 * Builds raw SQL over guidebook_event in one of two modes. With event ids, it selects those ids
 * and takes no arguments. Without ids, it selects the events that start within a schedule day and
 * takes two arguments, the day's bounds. getAll and getAttending pass the WHERE clause and
 * getArgs() to greenDAO's queryRaw. The getFull variants prepend the SELECT for callers that run
 * the full statement. The attending variant further limits rows to the ids of the guide's
 * non-hidden schedule items.
 */
package com.sydato.android.feed;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.parsing.SqlDateTimeFormatter;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class EventsforTrackQuery {
	private final LocalDate mDate;
	private final String mDayStartTime;
	private final String mDayEndTime;
	private final long[] mTrackIds;
	/**
	 * Selects which schedule items restrict the attending query.
	 */
	private final int mGuideId;
	
	public String getFullQuery() {
		return "Select * from guidebook_event as T " + getQuery();
	}
	
	public String getFullMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {
		return "Select * from guidebook_event as T " + getMyScheduleQuery(myScheduleItemDao);
	}

	public List<GuideEvent> getAll(GuideEventDao eventDao) {
		return eventDao.queryRaw(getQuery(), getArgs());
	}
	
	public List<GuideEvent> getAttending(GuideEventDao eventDao, MyScheduleItemDao myScheduleItemDao) {
		return eventDao.queryRaw(getMyScheduleQuery(myScheduleItemDao), getArgs());
	}
	
	/**
	 * The values of the query's parameters: the schedule day's bounds when no ids are given.
	 */
	public String[] getArgs() {
		// Must match the placeholders: only the no-ids clause has two "?", so the id mode returns
		// an empty array.
		return mTrackIds.length > 0 ? new String[0] : new String[] {mDayStartTime, mDayEndTime};
	}

	public LocalDate getDate() {
		return mDate;
	}

	public EventsforTrackQuery(LocalDate date, int scheduleDayHourOffset, int guideId, long... trackIds) {
		mDate = date;
		// A day is shifted by the hour offset: with offset 4, day D runs from D 04:00 to D+1
		// 04:00, both formatted by SqlDateTimeFormatter for comparison with startTime.
		mDayStartTime = date.toLocalDateTime(new LocalTime(scheduleDayHourOffset, 0)).toString(SqlDateTimeFormatter.get());
		mDayEndTime = date.plusDays(1).toLocalDateTime(new LocalTime(scheduleDayHourOffset, 0, 0)).toString(SqlDateTimeFormatter.get());
		// Calling with no ids gives an empty array, which selects the day-window mode.
		mTrackIds = trackIds;
		mGuideId = guideId;
	}

	public static String getMyScheduleItemIdSqlArray(MyScheduleItemDao dao, int guideId) {
		List<MyScheduleItem> items = getMyScheduleItems(dao, guideId);
	
		long[] ids = new long[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ids[i] = items.get(i).getId();
		}
		// Arrays.toString output turned into an SQL list: ids 3 and 7 give "(3, 7)", and no items
		// give "()".
		return Arrays.toString(ids).replace('[', '(').replace(']', ')');
	}

	/**
	 * Returns the guide's schedule items whose Hidden flag is false.
	 */
	public static List<MyScheduleItem> getMyScheduleItems(MyScheduleItemDao dao, int guideId) {
		QueryBuilder<MyScheduleItem> qb = dao.queryBuilder();
		return qb.where(
						qb.and(
								MyScheduleItemDao.Properties.GuideId.eq(guideId),
								MyScheduleItemDao.Properties.Hidden.eq(false)
								)
						).list();
	}
	
	private String getQuery() {
		StringBuilder sb = new StringBuilder();
		appendBaseAndTrackWhere(sb);
		if (mTrackIds.length == 0) {
			// The schedule day's sessions come in time order; the query by ids keeps its SQL.
			appendOrderBy(sb);
		}
		return sb.toString();
	}
	

	private String getMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {
		StringBuilder sb = new StringBuilder();
		appendBaseAndTrackWhere(sb);
		// Appended after the base clause with "and", so it narrows either mode to the schedule
		// item ids.
		appendMyScheduleWhere(sb, myScheduleItemDao);
		appendOrderBy(sb);
		return sb.toString();
	}


	private void appendBaseAndTrackWhere(StringBuilder sb) {
		sb.append("where ");
		if (mTrackIds.length > 0) {
			appendTrackString(sb);
		} else {
			// No ids: the sessions that start within the schedule day.
			sb.append("T.startTime >= ? and T.startTime < ?");
		}
	}
	

	private void appendTrackString(StringBuilder sb) {
		sb.append("T.id in (");
		for (int i = 0; i < mTrackIds.length; i++) {
			long trackId = mTrackIds[i];
			// Ids are written as numeric literals: ids 5 and 9 give "T.id in (5,9)".
			sb.append(trackId);
			if (i < mTrackIds.length - 1) {
				sb.append(",");
			}
		}
		sb.append(")");
	}
	

	private void appendMyScheduleWhere(StringBuilder sb, MyScheduleItemDao dao) {
		sb.append(" and T.id in ");
		sb.append(getMyScheduleItemIdSqlArray(dao, mGuideId));
	}
	
	private void appendOrderBy(StringBuilder sb) {
		// Sorts by start time, then rank, name and end time to break ties.
		sb.append(" order by T.startTime, T.rank, T.name, T.endTime");
	}

}
