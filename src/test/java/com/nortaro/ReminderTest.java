/*
 * Opens ScheduleDetailActivity with a program shaped like the schedule list's and checks its
 * texts, the remind button's dialog, the Reminder rows in the database, the exact alarm and the
 * notification that alarm raises. It also covers share links online and offline, past programs and
 * deep links, a schedule and a rewind reminder for one instance id, and rescheduling at boot.
 * detail builds the program intent, pressAndConfirm drives the remind dialog, and rows reads the
 * table for one instance id.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.ScheduleType;
import com.nortaro.utils.ReminderUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StationServer;

/** Program detail and reminder, reminders after reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static StationServer server;
    /**
     * Both are set fresh before every test in device().
     */
    private Context app;
    private AlarmManager alarms;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // an app targeting API 29 may always set exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** A program as the schedule list hands it on: times with the station's +0530 offset. */
    static Intent detail(String name, long instanceId, DateTime start) {
        // The program is passed as a JSON string in the "program" extra.
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("instance_id", instanceId);
        o.addProperty("url", "http://example.org/show");
        // The start is shown in the +05:30 offset; for example, 10:00 UTC becomes "15:30:00
        // +0530". The end is two hours later.
        DateTime ist = start.withZone(org.joda.time.DateTimeZone.forOffsetHoursMinutes(5, 30));
        o.addProperty("starts", ist.toString("yyyy-MM-dd HH:mm:ss") + " +0530");
        o.addProperty("ends", ist.plusHours(2).toString("yyyy-MM-dd HH:mm:ss") + " +0530");
        return new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("program", o.toString());
    }

    static DateTime at(DateTime t) {
        // The program strings hold whole seconds only, so dropping milliseconds lets a parsed
        // start equal start.getMillis() exactly.
        return t.withMillisOfSecond(0);
    }

    private static void pressAndConfirm(ScheduleDetailActivity activity, String title) {
        activity.findViewById(R.id.remindersFAB).performClick();
        // Idled so the dialog the click opens is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idled again so the work of the confirmed choice, such as the row and alarm, is done on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource id of the remind button's icon: not set 0x7f0801b7, set 0x7f0801b8. */
    private static int remindIcon(ScheduleDetailActivity a) {
        // Reads which drawable resource the image currently shows.
        return shadowOf(((android.widget.ImageView) a.findViewById(R.id.remindersFAB)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<Reminder> rows(long instanceId) {
        return SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).queryList();
    }

    @Test
    public void reminderIsSetFiresAsNotificationAndIsRemovedAgain() {
        DateTime start = at(new DateTime().plusHours(3));
        // Printed with App's formatter, the start and end times must match the same DateTimes
        // passed in.
        ScheduleDetailActivity activity = Robolectric.buildActivity(ScheduleDetailActivity.class, detail("Evening Lecture", 777L, start)).setup().get();
        assertEquals("Evening Lecture", text(activity, R.id.schedule_programtitle));
        assertEquals(App.getDateTimeFormatter().print(start), text(activity, R.id.schedule_programstarttime));
        assertEquals(App.getDateTimeFormatter().print(start.plusHours(2)), text(activity, R.id.schedule_programendtime));
        assertEquals("http://example.org/show", text(activity, R.id.schedule_programurl));

        pressAndConfirm(activity, "Program Reminder");
        assertEquals(1, rows(777L).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm is set for the program's start, to the millisecond.
        assertEquals(start.getMillis(), alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // Firing the alarm posts the notification, and the idle lets its receiver run.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1001);
        assertEquals("Program Reminder", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Evening Lecture will start at"));
        // A fired reminder deletes its own row.
        assertTrue(rows(777L).isEmpty());

        // set again, then the second press removes row and alarm
        ScheduleDetailActivity again = Robolectric.buildActivity(ScheduleDetailActivity.class, detail("Evening Lecture", 777L, start)).setup().get();
        pressAndConfirm(again, "Program Reminder");
        assertEquals(0x7f0801b8, remindIcon(again));
        // Only the new alarm is scheduled; the fired one is gone.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // With a reminder set, the same button asks to remove it, with a different dialog title.
        pressAndConfirm(again, "Remove Reminder");
        assertTrue(rows(777L).isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0x7f0801b7, remindIcon(again));
    }

    @Test
    public void shareSendsTheServersShortLinkOrOfflineTheLongLink() {
        DateTime start = at(new DateTime().plusDays(1));
        ScheduleDetailActivity activity = Robolectric.buildActivity(ScheduleDetailActivity.class, detail("Live Q&A", 4242L, start)).setup().get();
        activity.findViewById(R.id.shareFAB).performClick();
        // The share path finishes the activity once the send intent is started, which is what the
        // test waits for.
        StationServerRule.waitFor(activity::isFinishing);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("'Live Q&A'"));
        // The link is the text after the last line break.
        String shortLink = text.substring(text.lastIndexOf('\n') + 1);
        // The server maps each short link it issued to the long URL, where the name is encoded:
        // "Live Q&A" becomes "Live%20Q%26A".
        assertEquals("http://harmonyfm.example/event/Live%20Q%26A/?instance_id=4242", server.shortLinks().get(shortLink));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so no short link is requested.
        shadowOf(cm).setActiveNetworkInfo(null);
        ScheduleDetailActivity offline = Robolectric.buildActivity(ScheduleDetailActivity.class, detail("Live Q&A", 4242L, start)).setup().get();
        offline.findViewById(R.id.shareFAB).performClick();
        // Offline, the send intent is started right away, with no wait.
        text = shadowOf(offline).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        Uri longLink = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        assertEquals("nortaro.app.goo.gl", longLink.getHost());
        // The long link carries the event URL in its "link" query parameter.
        assertEquals("http://harmonyfm.example/event/Live%20Q%26A/?instance_id=4242", longLink.getQueryParameter("link"));
    }

    @Test
    public void pastProgramsHideTheButtonsAndDeepLinksSetTheReminderOrReportExpiry() {
        DateTime past = at(new DateTime().minusHours(3));
        // A past program opened from a deep link hides both buttons, shows an expiry snackbar and
        // stores no reminder.
        ScheduleDetailActivity old = Robolectric.buildActivity(ScheduleDetailActivity.class,
                detail("Morning Tafsir", 11L, past).putExtra("IsDeepLink", true)).setup().get();
        assertEquals(View.GONE, old.findViewById(R.id.remindersFAB).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.shareFAB).getVisibility());
        TextView snack = old.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Program Expired!", snack.getText().toString());
        assertTrue(rows(11L).isEmpty());

        DateTime future = at(new DateTime().plusHours(5));
        // A future program opened from a deep link gets its reminder set with no press: a row, the
        // set icon and an alarm at its start.
        ScheduleDetailActivity linked = Robolectric.buildActivity(ScheduleDetailActivity.class, detail("Youth Hour", 12L, future).putExtra("IsDeepLink", true)).setup().get();
        assertEquals(1, rows(12L).size());
        assertEquals(0x7f0801b8, remindIcon(linked));
        assertEquals(future.getMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aProgramReminderAndARewindExpiryReminderForOneIdKeepTheirOwnAlarms() {
        DateTime at = at(new DateTime().plusHours(4));
        // Same instance id 41 with two types: each keeps its own alarm.
        ReminderUtils.setReminder(app, at, "Kids Corner will start at ...", ScheduleType.Schedule.getCode(), 41L);
        ReminderUtils.setReminder(app, at.plusHours(1), "Kids Corner is about to expire from rewind!", ScheduleType.Rewind.getCode(), 41L);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Cancelling the rewind reminder leaves the schedule one's alarm at its own time, and one
        // row stays for id 41.
        ReminderUtils.cancelReminder(app, 41L, ScheduleType.Rewind.getCode());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(at.getMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, rows(41L).size());
    }

    @Test
    public void bootReschedulesEveryStoredReminderWithATime() {
        DateTime at = new DateTime().plusHours(4).withMillisOfSecond(0);
        new Reminder(31L, "Kids Corner will start at ...", ScheduleType.Schedule.getCode(), App.getDateTimeFormatter().print(at)).save();
        new Reminder(32L, "Health Talk is about to expire from rewind!", ScheduleType.Rewind.getCode(), App.getDateTimeFormatter().print(at.plusHours(1))).save();
        // A reminder with no time is stored but must get no alarm at boot.
        new Reminder(33L, "no time", ScheduleType.Schedule.getCode(), null).save();

        // The boot broadcast goes to the app's receiver, and the idle lets it reschedule.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        java.util.Set<Long> times = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) times.add(a.getTriggerAtMs());
        // Compared as sets because the order of scheduled alarms is not checked; only the two
        // timed reminders have alarms.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(at.getMillis(), at.plusHours(1).getMillis())), times);
    }
}
