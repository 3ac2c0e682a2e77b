/*
 * Shows a fired reminder. onReceive ignores broadcasts without extras and otherwise calls
 * showReminderNotification. That method finds the Reminder row matching the instance_id and
 * reminder_type extras and shows its text in a high-importance notification. It then deletes the
 * fired row, or all rows for the instance when the type is not positive. Afterwards onReceive
 * posts RefreshSchedule on the app's event bus so that listeners reload the schedule. Any
 * exception is logged, and the bus event is then skipped.
 */
package com.nortaro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.ScheduleType;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ReminderBroadcast extends BroadcastReceiver {

    /**
     * The second argument becomes the expanded body text and the first the expanded title; the
     * summary line is always "Reminder".
     */
    private androidx.core.app.NotificationCompat.BigTextStyle buildReminderStyle(String title, String bigContentTitle) {
        androidx.core.app.NotificationCompat.BigTextStyle reminderStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        reminderStyle.bigText(bigContentTitle);
        reminderStyle.setBigContentTitle(title);
        reminderStyle.setSummaryText("Reminder");
        return reminderStyle;
    }

    private void showReminderNotification(Context context, Intent intent) {


        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setAction(Intent.ACTION_VIEW);
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Missing extras read as 0 here.
        long instanceId = intent.getExtras().getLong("instance_id");
        int reminderType = intent.getExtras().getInt("reminder_type");
        Reminder reminder = SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).and(ReminderTable.reminderTypeColumn.eq(reminderType)).querySingle();
        // When no row matches, nothing is shown or deleted, but onReceive still posts
        // RefreshSchedule.
        if (reminder == null) return;

        long[] pattern = {0, 100, 200, 300};
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A type equal to ScheduleType.Schedule's code gives "Program Reminder"; any other type
        // gives "Rewind Expiry Reminder".
        final String programTitle = reminderType == ScheduleType.Schedule.getCode() ? "Program Reminder" : "Rewind Expiry Reminder";

        NotificationChannel mChannel = new NotificationChannel(context.getString(R.string.reminder_channel_id),
                "Reminder Channel", NotificationManager.IMPORTANCE_HIGH);
// Configure the notification channel.
        mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
        mChannel.setLightColor(ReminderUtils.resolveThemeColor(R.attr.colorPrimary,context));
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setVibrationPattern(pattern);
        mNotificationManager.createNotificationChannel(mChannel);
        androidx.core.app.NotificationCompat.Builder mBuilder =
                new androidx.core.app.NotificationCompat.Builder(context,context.getString(R.string.reminder_channel_id))
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setStyle(buildReminderStyle(programTitle, reminder.reminderText))
                        .setContentIntent(contentIntent)
                        .setContentTitle("Reminder")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLights(Color.GREEN, 500, 500)
                        .setVibrate(pattern)
                        .setTicker("Reminder")
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setLargeIcon(bitmap)
                        .setContentText(reminder.reminderText);

        // The fixed id 1001 means a new reminder replaces any reminder notification still showing.
        mNotificationManager.notify((int) 1001, mBuilder.build());

        // A positive type deletes only the matching row. A type of 0 or less deletes every
        // reminder of that instance; for example, type 0 for instance 42 removes all rows with
        // instanceId 42.
        if (reminderType > 0)
            SQLite.delete().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).and(ReminderTable.reminderTypeColumn.eq(reminderType)).execute();
        else
            SQLite.delete().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).execute();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is dropped before the bus event.
        if (intent.getExtras() == null) return;
        try {
            showReminderNotification(context, intent);
            // This is posted after the row is deleted, so listeners reload the schedule without
            // the fired reminder.
            App.getEventBus().post(new BusEvent(EventType.RefreshSchedule));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
