package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.migration.GuideGuideProvider;

/**
 * Adds sessions to and removes them from the user's schedule in the app database.
 */
public class MySchedulesModifier {

    /**
     * Stores each session of the data for the provider's guide with the reminder in minutes.
     */
    public static void addMySchedules(MyScheduleData data, Context context, GuideGuideProvider provider, int reminder) {
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        for (int i = 0; i < data.getPositions().size(); i++) {
            dao.insertOrReplace(new MyScheduleItem(data.getEventId(i), provider.getGuideId(), false, reminder));
        }
    }

    /**
     * Takes each session of the data out of the schedule. The schedule is kept on the device only,
     * so the guide's product identifier at the backend is not needed here.
     */
    public static void removeSchedules(MyScheduleData data, Context context, String productIdentifier) {
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        for (int i = 0; i < data.getPositions().size(); i++) {
            dao.deleteByKey(data.getEventId(i));
        }
    }
}
