/*
 * Runs when a reminder alarm fires. It makes sure the notification channel exists, then posts one
 * notification built from the intent's extras. The notification is titled with the session name
 * and shows the start time in the device's time format.
 */
package com.sydato.android.app.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.sydato.android.R;

import java.util.Date;

/**
 * Posts the notification of a session's reminder, the alarm that MySchedulesModifier sets: the
 * session's name and start time.
 */
public class SessionReminderReceiver extends BroadcastReceiver {
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_START = "start";
    private static final String CHANNEL_ID = "session_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists with the same
        // values does nothing, so doing it on every alarm adds no duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.SESSION_REMINDER_CHANNEL), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A missing start extra falls back to 0, which is the epoch.
        String start = DateFormat.getTimeFormat(context).format(new Date(intent.getLongExtra(EXTRA_START, 0)));
        // The session id, cast to int, is the notification id. A second reminder for the same
        // session replaces the one still shown, and a missing id gives 0.
        manager.notify((int) intent.getLongExtra(EXTRA_SESSION_ID, 0), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra(EXTRA_NAME))
                .setContentText(context.getString(R.string.SESSION_REMINDER_TEXT, start))
                .setAutoCancel(true)
                .build());
    }
}
