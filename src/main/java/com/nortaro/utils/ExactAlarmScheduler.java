package com.nortaro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Schedules alarms, falling back to an inexact alarm on Android 12+ (API 31)
 * when exact alarms are not permitted for this app.
 */
public class ExactAlarmScheduler {

    /**
     * Keeps the context passed in; the alarm manager is looked up once at construction.
     */
    private final Context context;
    private final AlarmManager alarmManager;

    public ExactAlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * @return {@code true} when exact alarms are currently allowed for this app.
     *         Always {@code true} on pre-Android-12 devices.
     */
    public boolean canScheduleExact() {
        // canScheduleExactAlarms exists only from API 31, so older versions must not reach this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * Schedule an exact alarm when possible and fall back to an inexact alarm
     * when not.
     */
    public void schedule(long triggerAtMillis, PendingIntent pendingIntent) {
        // Below API 31 an exact alarm is always set. RTC_WAKEUP takes wall-clock epoch millis and
        // wakes the device when the alarm fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (canScheduleExact()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                // The inexact set() lets the system defer delivery past triggerAtMillis.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
