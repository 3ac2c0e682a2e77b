/*
 * Tests the Schedule tab of MainActivity and the schedule parser behind it. The first test loads a
 * week from the station server and checks the list size, the scroll to the entry now playing, the
 * day headers, and the marks. It also checks the reloads triggered by connectivity and by
 * RefreshSchedule, and the tap that opens ScheduleDetailActivity. The second test rebuilds the
 * page's view and expects the list refilled from App's stored list. The third feeds
 * ProgramWidgetUpdater.parseSchedule a hand-made week and checks the flattened entries field by
 * field.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ScheduleType;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.ScheduleEntry;

import app.remote.ProgramWidgetUpdater;
import app.schedule.ui.ScheduleAdapter;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import server.StationServer;
import ui.fragments.ScheduleFragment;

/** The Schedule tab. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    /**
     * Searches the activity's fragments for the ScheduleFragment and takes its RecyclerView. The
     * test fails if the page is not among the fragments.
     */
    private static RecyclerView scheduleList(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleFragment) return f.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no schedule page");
    }

    /**
     * findViewByPosition returns null for a position that is not laid out, so callers scroll the
     * position into view before reading a row.
     */
    private static View row(RecyclerView list, int position) {
        return ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(position);
    }

    private static int visibility(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }

    @Test
    public void weekIsListedUnderDayHeadersWithNowPlayingAndRemindersMarked() {
        App.setChannelList(null); // a fresh start: no schedule loaded yet
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = scheduleList(activity);
        StationServerRule.waitFor(() -> list.getAdapter() != null);
        assertTrue(server.received("/api/week-info"));
        List<ScheduleEntry> week = App.getChannelList();
        // Expects 14 days of 12 programs, which is 168 rows. Day headers are drawn as item
        // decorations, not as rows, so they add nothing to the count.
        assertEquals(14 * 12, list.getAdapter().getItemCount());

        // App's selected index is the entry now playing. It must carry the current instance id, be
        // the first visible row, show App's program info text, and be the only row with the
        // playing icon. The row after it shows no reminder icon yet.
        int now = App.getSelectedIndex();
        ScheduleEntry playing = week.get(now);
        assertEquals(App.getInstanceId(), playing.instance_id);
        assertEquals(now, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(App.getProgramInfoText(), ((TextView) row(list, now).findViewById(R.id.tv_program_name)).getText().toString());
        assertEquals(View.VISIBLE, visibility(list, now, R.id.iv_playing));
        assertEquals(View.GONE, visibility(list, now + 1, R.id.iv_playing));
        assertEquals(View.GONE, visibility(list, now + 1, R.id.iv_reminder));

        // the day's first program carries the sticky header, the others none
        int dayStart = now - now % 12;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(dayStart, 0);
        // Advancing the looper by 50 ms lets the scroll and the relayout finish before decoration
        // heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only a day's first row gets top decoration space for the sticky header.
        assertTrue(list.getLayoutManager().getTopDecorationHeight(row(list, dayStart)) > 0);
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(row(list, dayStart + 1)));
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        // Binding a header for the position now playing should show today's weekday in upper case.
        // The expected weekday is taken in English at UTC+5:30.
        ScheduleAdapter.DayViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, now);
        String day = new DateTime(org.joda.time.DateTimeZone.forOffsetHoursMinutes(5, 30)).dayOfWeek().getAsText(java.util.Locale.ENGLISH);
        assertEquals(day.toUpperCase(), ((TextView) header.itemView.findViewById(R.id.schedule_day)).getText().toString());
        // connectivity comes back (NetworkState) and the list is loaded again
        int asked = server.requests().size();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StationServerRule.waitFor(() -> server.requests().subList(asked, server.requests().size()).toString().contains("/api/week-info"));

        // a reminder for the next program, then RefreshSchedule reloads and marks it
        ScheduleEntry next = week.get(now + 1);
        ReminderUtils.setReminder(activity, App.getDateTimeZoneFormatter().parseDateTime(next.starts), next.name, ScheduleType.Schedule.getCode(), next.instance_id);
        int again = server.requests().size();
        EventBus.getDefault().post(new BusEvent(EventType.RefreshSchedule));
        StationServerRule.waitFor(() -> server.requests().subList(again, server.requests().size()).toString().contains("/api/week-info"));
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(now, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, visibility(list, now + 1, R.id.iv_reminder));
        // Tapping the playing row starts ScheduleDetailActivity. The entry is passed as JSON in
        // the "program" extra, with the same instance_id and starts.
        row(list, now).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), open.getComponent().getClassName());
        JsonObject program = JsonParser.parseString(open.getStringExtra("program")).getAsJsonObject();
        assertEquals(playing.instance_id, program.get("instance_id").getAsLong());
        assertEquals(playing.starts, program.get("starts").getAsString());

        // a tap while the list is changing, before the row has a position again, opens nothing
        list.getAdapter().notifyDataSetChanged();
        row(list, now).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theListComesBackWhenThePageViewIsMadeAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StationServerRule.waitFor(() -> scheduleList(activity).getAdapter() != null);
        Fragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof ScheduleFragment) page = f;
        // detached and attached again, as a pager does with a page far from the one shown
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = scheduleList(activity);
        // The new list is filled straight from App's stored channel list, without waiting on the
        // server.
        assertEquals(App.getChannelList().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void parseScheduleIndexesPresentDaysAndMarksEntries() throws Exception {
        // Instance 502 is set as the one now playing.
        App.setInstanceId(502L);
        DateTime soon = new DateTime().plusHours(1);
        // The reminder for 503 is one hour ahead and should be marked. The reminder for 504 lies
        // two hours in the past and should not be.
        ReminderUtils.setReminder(RuntimeEnvironment.getApplication(), soon, "soon", ScheduleType.Schedule.getCode(), 503L);
        ReminderUtils.setReminder(RuntimeEnvironment.getApplication(), soon.minusHours(3), "gone", ScheduleType.Schedule.getCode(), 504L);
        // Keys are day names. The non-array AIRTIME_API_VERSION key yields no entries, since only
        // four come out.
        JsonObject week = JsonParser.parseString("{"
                + "\"tuesday\":[{\"instance_id\":501,\"starts\":\"2026-01-06 00:00:00\",\"ends\":\"2026-01-06 02:00:00\"},"
                + "{\"instance_id\":502,\"starts\":\"2026-01-06 02:00:00\",\"ends\":\"2026-01-06 04:00:00\"}],"
                + "\"nextfriday\":[{\"instance_id\":503,\"starts\":\"2026-01-16 00:00:00\",\"ends\":\"2026-01-16 02:00:00\"},"
                + "{\"instance_id\":504,\"starts\":\"2026-01-16 02:00:00\",\"ends\":\"2026-01-16 04:00:00\"}],"
                + "\"AIRTIME_API_VERSION\":\"1.1\"}").getAsJsonObject();

        JsonArray flat = new ProgramWidgetUpdater(RuntimeEnvironment.getApplication()).parseSchedule(week);

        // Days get dayIndex 0, 1 and so on in key order. "nextfriday" is shown as "next friday",
        // and start times gain a " +0530" suffix.
        assertEquals(4, flat.size());
        int[] dayIndex = {0, 0, 1, 1};
        String[] day = {"tuesday", "tuesday", "next friday", "next friday"};
        int[] playing = {View.GONE, View.VISIBLE, View.GONE, View.GONE};
        int[] reminder = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 4; i++) {
            JsonObject e = flat.get(i).getAsJsonObject();
            assertEquals(dayIndex[i], e.get("dayIndex").getAsInt());
            assertEquals(day[i], e.get("day").getAsString());
            assertTrue(e.get("starts").getAsString().endsWith(":00 +0530"));
            assertEquals(playing[i], e.get("isPlaying").getAsInt());
            assertEquals(reminder[i], e.get("isReminderSet").getAsInt());
        }
        // The selected index becomes the flat position of instance 502, which is 1.
        assertEquals(1, App.getSelectedIndex());

        // a day whose first entry has no end time still parses, the entry keeping its time
        JsonArray monday = new ProgramWidgetUpdater(RuntimeEnvironment.getApplication()).parseSchedule(JsonParser.parseString("{\"monday\":["
                + "{\"instance_id\":505,\"starts\":\"2026-01-05 00:00:00\"},"
                + "{\"instance_id\":506,\"starts\":\"2026-01-05 02:00:00\",\"ends\":\"2026-01-05 04:00:00\"}]}").getAsJsonObject());
        // Without an end time the first entry keeps its start string unchanged, with no suffix.
        // The next entry is still formatted.
        assertEquals("2026-01-05 00:00:00", monday.get(0).getAsJsonObject().get("starts").getAsString());
        assertEquals("2026-01-05 04:00:00 +0530", monday.get(1).getAsJsonObject().get("ends").getAsString());
    }
}
