/*
 * Drives a rewind row's popup menu in a MainActivity built under Robolectric, against the shared
 * station server. One row gets share, download, set reminder and remove reminder, in that order.
 * pick opens the menu through the row's status icon and finds the popup's ListView with listIn. It
 * then clicks the entry whose text matches, running the main looper so the click's effects land
 * before the assertions. Removing the reminder is checked against the database row and alarm that
 * the set step created just before, so the steps must stay in this order.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.models.ProgramItem;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.ScheduleType;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import server.StationServer;

/** The rewind row's popup menu (share, download, expiry reminder). */
@RunWith(RobolectricTestRunner.class)
public class RewindMenuTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        // Starting the server before any activity is built sends the app's first requests through
        // the proxy that StationServerRule sets.
        server = StationServerRule.server();
    }

    /**
     * Depth-first search for the first ListView in a view tree. It returns the view itself if it
     * is one, otherwise the first match among its children in order, or null if there is none. The
     * loop condition ends at once for views that are not groups.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Opens the row's menu and picks the entry with this title. */
    private static void pick(MainActivity activity, View row, String title) {
        // Clicking the status icon opens the popup. Idling lets it show, and then the application
        // shadow's latest popup window is searched for its list.
        row.findViewById(R.id.status_icon_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by their adapter item's toString, so title must equal the shown
            // text exactly, upper case included.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                // No item view is passed; the position and the id are both the index.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void rowMenuSharesDownloadsAndSetsAndRemovesTheExpiryReminder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rewindRecyclerView);
        StationServerRule.waitFor(() -> list.getChildCount() > 1);
        // Uses the first item if it is a downloadable program, otherwise the second, so that the
        // DOWNLOAD entry applies to the chosen row. The server's data must make one of the first
        // two downloadable.
        int position = App.getRewindItems().get(0).isDownloadableProgram() ? 0 : 1;
        ProgramItem show = App.getRewindItems().get(position);
        View row = list.getLayoutManager().findViewByPosition(position);

        pick(activity, row, "SHARE");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text opens with a heading line and then the show name between asterisks.
        assertTrue(text, text.startsWith("Rewind to\n*" + show.showName + "*\n"));
        String[] lines = text.split("\n");
        // The second-to-last line is a link whose "link" query parameter holds the rewind URL.
        // That URL is built from the encoded show name, the show's date as showId, and stationId
        // 1.
        assertEquals("http://streamcast.example/rewind/" + Uri.encode(show.showName) + "/?showId=" + show.date + "&stationId=1",
                Uri.parse(lines[lines.length - 2]).getQueryParameter("link"));
        assertTrue(lines[lines.length - 1].startsWith("*Link Valid till "));

        pick(activity, row, "DOWNLOAD");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued. It fetches show.url into the public downloads directory,
        // named after the show with ".mp3".
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(show.url, shadowOf(request).getUri().toString());
        String destination = shadowOf(request).getDestination().getPath();
        assertTrue(destination, destination.contains(Environment.DIRECTORY_DOWNLOADS) && destination.endsWith("/" + show.showName + ".mp3"));
        assertEquals("Downloading..", ShadowToast.getTextOfLatestToast());

        pick(activity, row, "SET REMINDER");
        // The reminder row is keyed by instanceId equal to show.date, and its type records the
        // Rewind schedule type.
        Reminder reminder = SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(show.date)).querySingle();
        assertEquals(ScheduleType.Rewind.getCode(), reminder.reminderType);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm fires 22 hours after show.date, which is in seconds, converted to
        // milliseconds. For example, a date of 1000 gives (1000 + 79200) * 1000 = 80,200,000 ms.
        assertEquals((show.date + 22 * 3600) * 1000, alarm.getTriggerAtMs());
        assertEquals("You will be reminded before 2 hours of expiry!", ShadowToast.getTextOfLatestToast());

        pick(activity, row, "REMOVE REMINDER");
        // Removal deletes the reminder row and leaves no alarm scheduled at all, not just none for
        // this show.
        assertEquals(0, SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(show.date)).count());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("Rewind Reminder Cancelled!", ShadowToast.getTextOfLatestToast());
    }
}
