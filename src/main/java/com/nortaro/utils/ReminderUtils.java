/*
 * Static helpers for program reminders, rewind sharing, styled text and theme colors. A reminder
 * is kept in two places: an alarm registered with AlarmManager through a broadcast PendingIntent,
 * and a Reminder row in the DBFlow database. setReminder writes both and cancelReminder removes
 * both. Both locate the alarm through the same intent from createReminderIntent and the instance
 * id as request code, so a cancel finds only an alarm set with the same id and type.
 * createRewindLink asks Firebase Dynamic Links for a short link asynchronously and hands it to
 * shareRewind, which sends it out through an ACTION_SEND intent.
 */
package com.nortaro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class ReminderUtils {
    private static final String TAG = ReminderUtils.class.getSimpleName();

    /**
     * Global switch read by log; while it is false, log writes nothing.
     */
    public static boolean loggingEnabled;

    public static void log(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Replaces the activity with a new instance of its own class: it finishes first, then starts
     * the new one, and the fade-in/fade-out pair overrides the transition animation.
     */
    public static void restartActivity(Activity activity, int theme) {
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Splits a duration into days, hours, minutes and seconds. For example, 90061000 ms gives
     * days=1, after which 3661000 ms remain and yield 1 hour, 1 minute and 1 second.
     */
    public static String formatCountdown(long millis) {

        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        // Once the days are removed, millis is under one day, so the subtracted term is zero and
        // hours is just the whole hours left.
        long hours = TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS
                .toHours(TimeUnit.MILLISECONDS.toDays(millis));
        // Minutes and seconds each drop the part already counted by the next larger unit: 3661000
        // ms gives 61 - 60 = 1 minute and 3661 - 3660 = 1 second.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS
                .toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES
                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        // A day count appears only when it is non-zero: 3661000 ms prints "01: 01: 01" and
        // 90061000 ms prints "1d01: 01: 01".
        if (days == 0)
            return String.format("%02d: %02d: %02d", hours, minutes, seconds);
        else
            return String.format("%dd%02d: %02d: %02d", days, hours, minutes, seconds);

    }


    /**
     * Extras take no part in PendingIntent matching, so the receiver class and the request code
     * decide which alarm is meant, with the action naming the reminder type: a program reminder
     * and a rewind expiry reminder for one id keep alarms of their own.
     */
    private static Intent createReminderIntent(Context context, long instanceId, int reminderType) {
        Intent intent = new Intent(context, ReminderBroadcast.class);
        intent.setAction("com.nortaro.REMINDER_" + reminderType);
        // The extras carry the id and type inside the delivered intent.
        intent.putExtra("instance_id", instanceId);
        intent.putExtra("reminder_type", reminderType);
        return intent;
    }

    /**
     * Wraps content in a SpannableString with two spans over its full length: a TypefaceSpan for
     * the font named by R.string.arial and a bold StyleSpan.
     */
    public static SpannableString createStyledText(Context context, String content, int type) {

        SpannableString content1 = new SpannableString(content);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        content1.setSpan(new TypefaceSpan(context, context.getString(R.string.arial)), 0, content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        content1.setSpan(bold, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content1;
    }

    /**
     * True when at least one Reminder row matches both the instance id and the reminder type.
     */
    public static boolean hasReminder(int reminderType, long instanceId) {
        return SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).and(ReminderTable.reminderTypeColumn.eq(reminderType)).count() > 0L;
    }

    /**
     * Scans the services reported by getRunningServices, with no cap on their count, and matches
     * on the fully qualified class name.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void applyTheme(Activity a, int theme) {
        // setTheme affects only views inflated afterwards, so this must run before the activity
        // sets its content view.
        a.setTheme(theme);

    }

    public static void cancelReminder(Context c, long instanceId, int reminderType) {
        // FLAG_NO_CREATE looks up an existing PendingIntent without making one, so the lookup
        // succeeds only when the request code and intent equal those used by setReminder. The
        // (int) cast keeps the low 32 bits of the id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, (int) instanceId, createReminderIntent(c, instanceId, reminderType), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // FLAG_NO_CREATE yields null when no matching alarm exists
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
            // The row is deleted whenever AlarmManager is available, even when no alarm was found,
            // so a stored row for this id and type is removed either way.
            SQLite.delete().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instanceId)).and(ReminderTable.reminderTypeColumn.eq(reminderType)).execute();
        }
    }

    public static void setReminder(Context context, DateTime dateTime, String show, int reminderType, long instanceId) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras. Scheduling
        // that same PendingIntent again replaces the earlier alarm, so setting one id and type
        // twice leaves a single alarm at the later time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) instanceId, createReminderIntent(context, instanceId, reminderType), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        log(TAG, "set Reminder Date=" + App.getDateTimeFormatter().print(dateTime));
        ExactAlarmScheduler scheduler = new ExactAlarmScheduler(context);
        // ExactAlarmScheduler chooses exact or inexact scheduling from the API level and the
        // exact-alarm permission.
        scheduler.schedule(dateTime.getMillis(), pendingIntent);

        // The stored time string comes from App's formatter, and ScheduleEntry.isReminderSet
        // parses it back with the same formatter, so the two must stay in step.
        Reminder reminder = new Reminder(instanceId, show, reminderType, App.getDateTimeFormatter().print(dateTime));
        reminder.save();
    }

    /**
     * Builds the share text and starts it; it does nothing when the short link or the context is
     * null.
     */
    private static void shareRewind(Context context, ProgramItem programItem, Uri shortLink, DateTime d_time) {

        if (shortLink == null) return;

        if (context == null) return;

        // The message is "Rewind to", then the trimmed show name between asterisks, the trimmed
        // instance description, a blank line, the short link and a validity line.
        String subject = "Rewind to\n" + "*" + programItem.showName.trim() + "*\n" + programItem.getIntanceDescription().trim() + "\n\n";

        String body = shortLink.toString() + "\n";
        // The validity time is the show start plus one day, printed with App's formatter.
        body = body + "*Link Valid till " + App.getDateTimeFormatter().print(d_time.plusDays(1)) + "*";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, subject + body);
        sendIntent.setType("text/plain");
        // Starts the ACTION_SEND intent directly, without wrapping it in a chooser.
        context.startActivity(sendIntent);

    }

    /**
     * Returns at once for a null item. Otherwise it builds the long deep link, requests a short
     * link and shares it once the request completes.
     */
    public static void createRewindLink(Context context, ProgramItem programItem) {
        if (programItem == null) return;

        // Only the show name is URL-encoded, for the path segment; the date and the selected
        // station id go into the query as they are.
        String link = "http://streamcast.example/rewind/" + Uri.encode(programItem.showName) + "/?showId=" + programItem.date + "&stationId=" + App.getSelectedStation().stationId;

        final DateTime dateTime;
        try {
            // The starts text is read in a fixed +05:30 offset by appending " +0530" before
            // parsing with App's zone-aware formatter. A parse failure returns before any progress
            // indicator or network request.
            dateTime = App.getDateTimeZoneFormatter().parseDateTime(programItem.matchedShow.starts + " +0530");
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // Progress is shown with 1 here and hidden with 0 in the completion callback, which runs
        // on both success and failure.
        App.showProgress(1, context);
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link))
                .setDynamicLinkDomain(context.getString(R.string.host_url) + ".app.goo.gl")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.nortaro")
                                .setMinimumVersion(162400250)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.NortaRo")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .setMinimumVersion("1.8.0")
                                .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(programItem.showName)
                        .setDescription("StreamCast Rewind")
                        .setImageUrl(Uri.parse(context.getString(R.string.share_image_url)))
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        App.showProgress(0, context);
                        // On failure nothing is shared and no message is shown.
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            shareRewind(context, programItem, shortLink, dateTime);


                        }
                    }
                });
    }

    /**
     * Resolves a theme attribute to a color, following references. A zero resourceId means the
     * attribute holds a literal color in data; otherwise the referenced color resource is loaded.
     * An attribute the theme does not define falls back to R.color.black.
     */
    public static int resolveThemeColor(int attributeId, Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attributeId, typedValue, true)) {
            if (typedValue.resourceId == 0) {
                return typedValue.data;
            } else {
                return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
            }
        }
        return androidx.core.content.ContextCompat.getColor(context, R.color.black);
    }

}
