/*
 * Runs MainActivity under Robolectric against one StationServer shared by the whole class, and
 * checks what the screen shows, fetches, posts and starts. Before each test, App's static state is
 * reset. The activity is built through start, and the @After hook tears the controller down, so
 * every test begins with one fresh MainActivity. Loading happens off the main thread, so tests
 * poll with StationServerRule.waitFor rather than only idling the main looper. Expected show names
 * are read from the same server URLs the app uses, so no test hardcodes server data. Bus events go
 * to the default EventBus, and the main looper is idled before a toast, snackbar or dialog is
 * checked.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortaro.fragments.CourseDialogFragment;
import com.nortaro.fragments.NotificationFragment;
import com.nortaro.fragments.PeaceLiveFragment;
import com.nortaro.fragments.TimerDialogFragment;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.PostExtra;
import com.nortaro.models.QualityLevel;
import com.nortaro.models.StreamType;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.StationServer;
import ui.fragments.ScheduleFragment;

/** Main screen: start-up, station switch, live page, timer dialog, shared links. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static StationServer server;
    /**
     * The activity of the running test, or null when none is live; closeActivity and start rely on
     * that null.
     */
    private ActivityController<MainActivity> controller;

    /** Collects what is posted on the bus. */
    public static class BusCatcher {
        /**
         * Only the event type is kept, in arrival order; duplicates are kept too.
         */
        public final List<EventType> seen = new ArrayList<>();

        /**
         * EventBus matches this subscriber by the annotation and the BusEvent parameter type; both
         * must stay public for registration to find it.
         */
        @Subscribe
        public void on(BusEvent e) {
            seen.add(e.type);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    @Before
    public void clearAppState() {
        // App keeps these values in statics that outlive each activity, so a wait such as "rewind
        // items not empty" could be met by an earlier test's load unless they are cleared here.
        App.setRewindItems(null);
        // An empty map, not null, so code reading rewind items by date finds no entries rather
        // than no map.
        App.setRewindItemsByDate(new HashMap<>());
        App.setChannelList(null);
        App.setSyncStartTime(0);
        App.setSyncEndTime(0);
        App.setProgramInfoText("");
        App.setCurrentProgramName("");
        App.setLastUpdateDate(null);
    }

    @After
    public void closeActivity() {
        // Runs pause, stop and destroy in lifecycle order. The null check covers tests that never
        // started an activity and tests that destroyed it themselves and cleared the field.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private MainActivity start(Intent intent) {
        // Closes any earlier activity first, so only one MainActivity is registered on the bus at
        // a time.
        if (controller != null) closeActivity();
        // setup() drives create, start, resume and makes the window visible; a null intent means a
        // plain launch with no link.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs work the activity posted to the main thread during start-up; network results still
        // need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static JsonElement fetch(String url) throws Exception {
        // Try-with-resources closes the stream even when parsing throws; the body is read as UTF-8
        // JSON.
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static String status(MainActivity a) {
        TextSwitcher label = a.findViewById(R.id.streamingStatusLabel);
        // A TextSwitcher holds two TextViews and swaps them; only the current one shows the
        // visible label.
        return String.valueOf(((TextView) label.getCurrentView()).getText());
    }

    private static int logoRes(MainActivity a) {
        // Robolectric's drawable shadow records the resource id a drawable was inflated from, so
        // the logo can be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.stationLogo)).getDrawable()).getCreatedFromResId();
    }

    private static String snackbar(MainActivity a) {
        // Searches the whole decor view, because a snackbar is attached outside the content view;
        // returns null when none is showing.
        TextView text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : String.valueOf(text.getText());
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static void tap(View v, long downTime) {
        // A down and an up at the same point, 50 ms apart and sharing one downTime, form one tap;
        // two such taps close together form a double tap.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The next start of the player with a rewind playlist. */
    private static Intent nextPlay() {
        // A one-element array lets the lambda store the intent. Each poll takes the next started
        // service and drops it if it has no playlist, so an earlier live-stream start is skipped
        // rather than returned.
        Intent[] play = new Intent[1];
        StationServerRule.waitFor(() -> (play[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && play[0].hasExtra("com.nortaro.PLAYLIST"));
        return play[0];
    }

    private static PostExtra played(Intent play) {
        List<PostExtra> playlist = play.getParcelableArrayListExtra("com.nortaro.PLAYLIST");
        // If the index extra is missing, -1 makes List.get throw, which fails the test instead of
        // checking the wrong item.
        return playlist.get(play.getIntExtra("com.nortaro.PLAYLIST_INDEX", -1));
    }

    @Test
    public void startShowsTheMainScreenAndFetchesWhatItShows() throws Exception {
        // The status label's first line must equal this name, so the expected value comes from the
        // same medium URL the app reads.
        String currentShow = fetch(App.getSelectedStation().getMediumUrl()).getAsJsonObject()
                .getAsJsonArray("currentShow").get(0).getAsJsonObject().get("name").getAsString();
        MainActivity a = start(null);

        assertEquals(R.drawable.stationlogo, logoRes(a));
        // A positive width shows the logo was laid out, not just inflated.
        assertTrue(a.findViewById(R.id.stationLogo).getWidth() > 0);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        // The fragment list is printed as the failure message, so a missing page is visible in the
        // output.
        assertTrue(pages.toString(), pages.contains(PeaceLiveFragment.class) && pages.contains(ScheduleFragment.class)
                && pages.contains(RewindFragment.class) && pages.contains(NotificationFragment.class));

        // Start-up is complete only when config is loaded, the label reads "<show>\n<program>",
        // rewind items exist and the server has stored this app's FCM token.
        StationServerRule.waitFor(() -> !App.getConfig().isEmpty() && status(a).startsWith(currentShow + "\n")
                && !App.getRewindItems().isEmpty() && server.tokens().containsKey(App.getFcmToken()));
        assertTrue(server.received("config.json"));

        a.setNotificationCount(3);
        // Tab index 3 is the notifications page; its title carries the count in parentheses.
        assertEquals("Notifications (3)", String.valueOf(tabs.getTabAt(3).getText()));

        NavigationView drawer = a.findViewById(R.id.nav_view);
        Class<?>[] opened = {SettingsActivity.class, FeedbackActivity.class, DonateNativeActivity.class};
        int[] items = {R.id.nav_settings, R.id.nav_feedback, R.id.nav_donate};
        // getNextStartedActivity removes the intent it returns, so each pass sees the activity
        // started by that pass's drawer item.
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(opened[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_courses, 0);
        // The course item shows a dialog fragment rather than an activity, and its transaction
        // commits only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("course") instanceof CourseDialogFragment);
    }

    @Test
    public void offlineStartFetchesWhatItShowsWhenTheNetworkReturns() throws Exception {
        String currentShow = fetch(App.getSelectedStation().getMediumUrl()).getAsJsonObject()
                .getAsJsonArray("currentShow").get(0).getAsJsonObject().get("name").getAsString();
        // The current network info is saved so it can be restored after the offline start.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = start(null);
        // With no network, the label shows only the stored program text, which clearAppState set
        // to empty.
        assertEquals(App.getProgramInfoText(), status(a));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network alone does nothing; the connectivity broadcast is what makes the
        // screen fetch again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        StationServerRule.waitFor(() -> !App.getConfig().isEmpty() && status(a).startsWith(currentShow + "\n")
                && !App.getRewindItems().isEmpty() && server.tokens().containsKey(App.getFcmToken()));
    }

    @Test
    public void busMessagesAreShownAndConnectivityIsPosted() {
        MainActivity a = start(null);
        BusCatcher catcher = new BusCatcher();
        // Registered only around the broadcast and removed in finally, so a failed assertion
        // cannot leave it on the default bus for later tests.
        EventBus.getDefault().register(catcher);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(catcher.seen.contains(EventType.NetworkState));
        } finally {
            EventBus.getDefault().unregister(catcher);
        }

        EventBus.getDefault().post(new BusEvent(EventType.ShowToast, "toast text"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("toast text", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new BusEvent(EventType.Alerter, "alert text"));
        shadowOf(Looper.getMainLooper()).idle();
        // Alerter messages also end up as a toast here, so the latest toast text is checked the
        // same way.
        assertEquals("alert text", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new BusEvent(EventType.PlaybackError));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.playback_error), ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new BusEvent(EventType.ShowSnackBar, "snack text"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("snack text", snackbar(a));

        // Waits for the program name from the fetch, because the label's second line is that name.
        StationServerRule.waitFor(() -> !App.getCurrentProgramName().isEmpty());
        App.setProgramInfoText("Show A");
        // Two updates are posted before any idling; the label must end on the second, e.g. "Show
        // B\n" followed by the program name.
        EventBus.getDefault().post(new BusEvent(EventType.CurrentProgramUpdate, "Show A"));
        App.setProgramInfoText("Show B");
        EventBus.getDefault().post(new BusEvent(EventType.CurrentProgramUpdate, "Show B"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show B\n" + App.getCurrentProgramName(), status(a));

        EventBus.getDefault().post(new BusEvent(EventType.FeedbackFailAlert));
        shadowOf(Looper.getMainLooper()).idle();
        // The failure alert is a MaterialDialog whose content view holds the message.
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.feedback_failed), String.valueOf(alert.getContentView().getText()));
    }

    @Test
    public void ratePromptComesOnTheThirdLaunchAndNoThanksEndsIt() {
        // These two calls count as earlier launches, so the start below is the third and shows the
        // prompt.
        App.shouldShowRater();
        App.shouldShowRater();
        MainActivity a = start(null);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof MaterialDialog && latest.isShowing());
        MaterialDialog prompt = (MaterialDialog) latest;
        assertEquals(a.getString(R.string.rate_title), String.valueOf(prompt.getTitleView().getText()));
        // The negative button is the "no thanks" choice; afterwards the prompt is hidden and never
        // offered again.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(App.isAppRaterVisible());
        assertFalse(App.shouldShowRater());
    }

    @Test
    public void stationPickSwitchesLogoLivePageScheduleAndRewind() throws Exception {
        MainActivity a = start(null);
        // Waits for the main station's rewind list first, so the later "/quran/" check proves the
        // list was reloaded.
        StationServerRule.waitFor(() -> !App.getRewindItems().isEmpty());
        a.findViewById(R.id.stationButtonView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StationDialogFragment dialog = (StationDialogFragment) a.getSupportFragmentManager().findFragmentByTag("station");
        RecyclerView list = dialog.getView().findViewById(R.id.station_recyclerView);
        // The dialog's list is never laid out by Robolectric. Measuring and laying it out at
        // 600×600 binds its rows; before that, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        // Position 1 is the second station, which the next assertion shows has station id 2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.station_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, App.getSelectedStation().stationId);
        String quranShow = fetch(App.getSelectedStation().getMediumUrl()).getAsJsonObject()
                .getAsJsonArray("currentShow").get(0).getAsJsonObject().get("name").getAsString();
        // The low URL serves the weekly schedule, and Monday's first entry is expected as the
        // first channel-list item after the switch.
        String quranFirst = fetch(App.getSelectedStation().getLowUrl()).getAsJsonObject()
                .getAsJsonArray("monday").get(0).getAsJsonObject().get("name").getAsString();
        assertEquals(R.drawable.quranlogo, logoRes(a));
        WebView page = a.findViewById(R.id.videoView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("station=quran"));
        // Label, schedule and rewind list all come from the new station; the rewind URLs are told
        // apart by "/quran/".
        StationServerRule.waitFor(() -> status(a).startsWith(quranShow + "\n")
                && App.getChannelList() != null && quranFirst.equals(App.getChannelList().get(0).name)
                && !App.getRewindItems().isEmpty() && App.getRewindItems().get(0).url.contains("/quran/"));
        // Picking a station dismisses the station dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void livePageLoadsTheStationPageAndTapsDriveIt() throws Exception {
        MainActivity a = start(null);
        WebView page = a.findViewById(R.id.videoView);
        // The web view starts on the selected station's stream URL, built with the activity as
        // context.
        assertEquals(App.getSelectedStation().getStreamUrl(a), shadowOf(page).getLastLoadedUrl());

        // the overlay on top of the page lets a finger's touch through to it (Robolectric's web
        // view is laid out with no size, so the gesture is then handed to the page itself)
        long down = SystemClock.uptimeMillis();
        // False means the overlay did not consume the touch.
        assertFalse(a.findViewById(R.id.web_view_overlay).dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        tap(page, SystemClock.uptimeMillis());
        // Idling one second lets the double-tap window pass, so a single tap produces the hint
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Double Tap to Toggle Playback!", ShadowToast.getTextOfLatestToast());

        long t = SystemClock.uptimeMillis();
        tap(page, t);
        // Only 100 ms separate the two taps, so together they count as a double tap and start the
        // player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(page, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.nortaro.PLAY", play.getAction());
        // The stream type travels as an int code, and -1 marks it as absent.
        assertEquals(StreamType.LiveStream.getCode(), play.getIntExtra("com.nortaro.StreamType", -1));

        // the course button plays the course recording from the rewind list
        a.findViewById(R.id.annoor_btn).performClick();
        PostExtra course = played(nextPlay());
        assertEquals(1548694797L, course.id);
        // Reading one byte, not end of stream, shows the server actually serves the course audio.
        try (InputStream audio = new URL(course.url).openStream()) {
            assertTrue(course.url, course.url.contains("/main/") && audio.read() >= 0);
        }

        // With no network, a NetworkState event switches the page to the bundled desktop.html
        // asset.
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new BusEvent(EventType.NetworkState));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/desktop.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void livePageStartsAtThePickedQualityAndALeaveRightAfterASwitchIsSafe() {
        MainActivity a = start(null);
        WebView page = a.findViewById(R.id.videoView);
        a.findViewById(R.id.high_radio_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the page finishes loading and is told the quality to start at
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("javascript:getStreamPlayed('high')", shadowOf(page).getLastLoadedUrl());

        // another quality, then the screen is left before the page is told
        a.findViewById(R.id.low_radio_btn).performClick();
        // Destroyed straight after the switch, before the page hears of it. The idle below then
        // runs any pending work against a destroyed activity, and the test fails if that throws.
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QualityLevel.low, App.getStreamQuality());
        // clearAppState does not reset quality, and App state outlives this test, so the station's
        // quality is set back to verylow here.
        App.getSelectedStation().setQuality(QualityLevel.verylow);
    }

    @Test
    public void timerDialogStoresTheTimerAndTheMainScreenCountsDown() {
        MainActivity a = start(null);
        a.findViewById(R.id.bottomTimerView).performClick();
        // A one-second idle lets the dialog fragment be shown and its view created before it is
        // looked up by the "timer" tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TimerDialogFragment dialog = (TimerDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timer");
        View root = dialog.getView();
        ((SwitchCompat) root.findViewById(R.id.timer_enable_switch)).setChecked(true);
        NumberPicker hours = root.findViewById(R.id.hour_picker);
        NumberPicker minutes = root.findViewById(R.id.minute_picker);
        hours.setValue(0);
        minutes.setValue(0);
        root.findViewById(R.id.set_button).performClick();
        // A timer of 0 h 0 min is rejected with a toast, and the dialog stays open.
        assertEquals("Invalid Time!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        // left with Back: no end is stored, so no timer shows
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Leaving with Back stores no end time, so the main screen shows no timer.
        assertEquals(View.GONE, a.findViewById(R.id.timerView).getVisibility());

        a.findViewById(R.id.bottomTimerView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog = (TimerDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timer");
        root = dialog.getView();
        hours = root.findViewById(R.id.hour_picker);
        minutes = root.findViewById(R.id.minute_picker);
        hours.setValue(0);
        // Thirty minutes is stored as the timer minute and shown as hh:mm, "00:30".
        minutes.setValue(30);
        root.findViewById(R.id.set_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.isTimerEnabled());
        assertEquals(30, App.getTimerMinute());
        assertFalse(App.getTimerEndDate().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerView).getVisibility());
        assertEquals("00:30", String.valueOf(((TextView) a.findViewById(R.id.timerText)).getText()));
        assertEquals(a.getString(R.string.timer_label_on), String.valueOf(((TextView) a.findViewById(R.id.timerLabel)).getText()));

        // A playback update carrying a sleep-timer string; the main screen shows that string as
        // is, replacing its own "00:30".
        Intent update = new Intent("com.nortaro.PLAYBACK_UPDATE")
                .putExtra("com.nortaro.StreamType", StreamType.LiveStream.getCode())
                .putExtra("com.nortaro.IS_PLAYING", true)
                .putExtra("com.nortaro.PLAYBACK_SLEEP_TIMER", "00:29:58");
        EventBus.getDefault().post(new BusEvent(EventType.PlaybackState, update));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:29:58", String.valueOf(((TextView) a.findViewById(R.id.timerText)).getText()));
    }

    @Test
    public void sharedLinksOpenTheProgramAndPlayTheRewindShow() throws Exception {
        long instanceId = fetch(App.getSelectedStation().getMediumUrl()).getAsJsonObject()
                .getAsJsonArray("currentShow").get(0).getAsJsonObject().get("instance_id").getAsLong();
        MainActivity a = start(view("http://harmonyfm.example/event/Show/?instance_id=" + instanceId));
        Intent[] detail = new Intent[1];
        // The detail screen starts only after loading, so the test polls rather than checking
        // once.
        StationServerRule.waitFor(() -> (detail[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ScheduleDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertTrue(detail[0].getBooleanExtra("IsDeepLink", false));
        assertTrue(detail[0].getStringExtra("program").contains(String.valueOf(instanceId)));

        // a rewind link of the other station plays that station's show of the hour, though the
        // main station's list (loaded at start) holds a show of the same date
        StationServerRule.waitFor(() -> !App.getRewindItems().isEmpty());
        // The first main-station rewind item's date is used as showId. The main list already holds
        // a show with this date, so playing the right one depends on stationId=2.
        long showDate = App.getRewindItems().get(0).date;
        // newIntent delivers the second link to the running activity rather than starting a new
        // one.
        controller.newIntent(view("http://streamcast.example/rewind/Show/?showId=" + showDate + "&stationId=2"));
        PostExtra show = played(nextPlay());
        assertEquals(showDate, show.id);
        assertTrue(show.url, show.url.contains("/quran/"));
        // Handling a rewind link also moves the pager to the rewind page.
        assertEquals(MainActivity.PAGE_REWIND, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
