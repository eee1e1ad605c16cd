package com.sydato.android.persistence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.app.receiver.SessionReminderReceiver;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.ScheduleApi;
import com.sydato.android.rest.payload.SchedulePayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds sessions to and removes them from the user's schedule in the app database, with their
 * reminders' alarms, and sends each change to the backend when a user is signed in.
 */
public class MySchedulesModifier {
    private static final String BASE_URL = "https://schedule.example/";

    /**
     * Stores each session of the data for the provider's guide with the reminder in minutes, and
     * sets an alarm that many minutes before each start that is still ahead.
     */
    public static void addMySchedules(MyScheduleData data, Context context, GuideGuideProvider provider, int reminder) {
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<Long> sessionIds = new ArrayList<>();
        for (int i = 0; i < data.getPositions().size(); i++) {
            dao.insertOrReplace(new MyScheduleItem(data.getEventId(i), provider.getGuideId(), false, reminder));
            sessionIds.add(data.getEventId(i));
            long alarmTime = data.getStartDate(i).getTime() - reminder * 60000L;
            if (reminder > 0 && alarmTime > System.currentTimeMillis()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, getReminderIntent(context, data, i));
            }
        }
        SessionState session = SessionState.getInstance(context);
        if (session.isUserLoggedIn()) {
            send("addToSchedule", "GBST " + session.getData(), provider.getGuideId(),
                    new SchedulePayload(provider.getProductIdentifier(), sessionIds));
        }
    }

    /**
     * Takes each session of the data out of the schedule and cancels its reminder. The backend
     * knows the guide by its product identifier.
     */
    public static void removeSchedules(MyScheduleData data, Context context, String productIdentifier) {
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<Long> sessionIds = new ArrayList<>();
        for (int i = 0; i < data.getPositions().size(); i++) {
            dao.deleteByKey(data.getEventId(i));
            sessionIds.add(data.getEventId(i));
            alarmManager.cancel(getReminderIntent(context, data, i));
        }
        SessionState session = SessionState.getInstance(context);
        if (session.isUserLoggedIn()) {
            send("removeFromSchedule", "GBST " + session.getData(), new SchedulePayload(productIdentifier, sessionIds));
        }
    }

    /**
     * The broadcast of a session's reminder: one per session, whatever its extras.
     */
    private static PendingIntent getReminderIntent(Context context, MyScheduleData data, int index) {
        Intent intent = new Intent(context, SessionReminderReceiver.class)
                .putExtra(SessionReminderReceiver.EXTRA_SESSION_ID, data.getEventId(index))
                .putExtra(SessionReminderReceiver.EXTRA_NAME, data.getName(index))
                .putExtra(SessionReminderReceiver.EXTRA_START, data.getStartDate(index).getTime());
        return PendingIntent.getBroadcast(context, (int) data.getEventId(index), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Calls the ScheduleApi method off the main thread, one change after another. A failed call
     * leaves the device's schedule as it is.
     */
    private static void send(final String methodName, final Object... args) {
        new Task<Object>() {
            @Override
            protected Object execute() {
                return new RestClient(BASE_URL, (Class<?>) null).requestSync(ScheduleApi.class, methodName, args);
            }

            @Override
            protected void onPostExecute() {
            }
        }.queueSerial();
    }
}
