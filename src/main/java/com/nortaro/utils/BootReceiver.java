/*
 * Re-arms stored reminders whenever this receiver gets a broadcast; the intent's action is not
 * checked. It loads every Reminder row through DBFlow and parses each stored time with the app's
 * date formatter. Each reminder's time, text, type and instance id are then handed to
 * ReminderUtils.setReminder.
 */
package com.nortaro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortaro.App;
import com.nortaro.models.Reminder;

import org.joda.time.DateTime;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            List<Reminder> reminders = com.raizlabs.android.dbflow.sql.language.SQLite.select().from(Reminder.class).queryList();
            for (Reminder reminder : reminders) {
                try {
                    // Rows with no stored time are skipped. The inner try lets one unparseable or
                    // failing row be logged without stopping the rest of the loop.
                    if (reminder.dateTime == null || reminder.dateTime.isEmpty()) continue;
                    String reminderText = reminder.reminderText;
                    int reminderType = reminder.reminderType;
                    DateTime utcDateTime = App.getDateTimeFormatter().parseDateTime(reminder.dateTime);
                    long instanceId = reminder.instanceId;
                    ReminderUtils.setReminder(context, utcDateTime, reminderText, reminderType, instanceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
