/*
 * Drives the app's playback end to end under Robolectric against the station server: screen
 * buttons, the tile, media buttons, intents and the sleep timer start or control NortaRoService,
 * and each test checks the player that PlaybackService exposes statically, the requests and open
 * streams the server logged, the notification and the views. Robolectric only queues the starts
 * the app makes, so deliverStarts hands each queued start to one ServiceController, rebuilding it
 * once the service has stopped itself. tearDown kills and destroys what is left. Work on
 * background threads is polled with StationServerRule.waitFor, while main-looper work runs only
 * when a test calls idle or idleFor.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.QualityLevel;
import com.nortaro.models.StreamType;
import com.nortaro.utils.PRTileService;
import com.nortaro.utils.PlaybackService;
import com.nortaro.utils.ReminderUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StationServer;

/**
 * Live stream, quality, sleep timer, rewind playback, tile, media session:
 * NortaRoService started as the app starts it, playing from the station server. Native graphics
 * mode: the notification's bitmaps are drawn again on every update, which a device allows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    /**
     * Obtained once per class in startServer, so its request log holds the requests of earlier
     * tests too, which is why some tests count requests before acting.
     */
    private static StationServer server;
    /**
     * Null until deliverStarts sees the first start aimed at NortaRoService; tearDown reads null
     * as "no service was ever started".
     */
    private ServiceController<NortaRoService> service;
    /**
     * Set only by openScreen, so tearDown closes an activity only in tests that opened one.
     */
    private ActivityController<MainActivity> screen;
    /**
     * Types of the BusEvents received, in arrival order. JUnit makes a new instance per test, so
     * the list starts empty each time. It is guarded by its own monitor because EventBus's default
     * thread mode delivers on the posting thread, which may be a background one.
     */
    private final List<EventType> busEvents = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of this class; every test reads requests, streams and tokens
        // from this one instance.
        server = StationServerRule.server();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // A service that already stopped itself is only destroyed. Otherwise the KILL action
            // is delivered first, which the tile test shows clears PlaybackService's player, so no
            // player from this test is left for the next one.
            if (!shadowOf(service.get()).isStoppedBySelf()) {
                service.withIntent(new Intent("com.nortaro.KILL")).startCommand(0, 99);
            }
            service.destroy();
        }
        // Lifecycle steps in reverse order of the setup() that built the activity.
        if (screen != null) screen.pause().stop().destroy();
        // The default bus is process-wide, so a subscriber left registered would keep collecting
        // events from later tests.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusEvent e) {
        // Same lock as posted, because the poster's thread and the test thread both touch the
        // list.
        synchronized (busEvents) {
            busEvents.add(e.type);
        }
    }

    /**
     * True if the type arrived at any time since registration, not only as the latest event.
     */
    private boolean posted(EventType type) {
        synchronized (busEvents) {
            return busEvents.contains(type);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MainActivity openScreen() {
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and clickable when this returns.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    /** Hands every start of NortaRoService the app made to the one service object, as the system would. */
    private NortaRoService deliverStarts() {
        // what the main thread was sent before comes first, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // getNextStartedService removes each intent from the queue, so every start is handled once
        // and in the order it was made; starts aimed at other services are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!NortaRoService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // A service that stopped itself gets a new instance with a fresh create(), as the
            // system would for the next start.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) service = Robolectric.buildService(NortaRoService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        // Null when no start for NortaRoService was queued during this test.
        return service == null ? null : service.get();
    }

    private NortaRoService startService(String action) {
        // Sent through the application, so the intent is queued exactly as one from the app and
        // reaches the service only through deliverStarts.
        app().startService(new Intent(app(), NortaRoService.class).setAction(action));
        return deliverStarts();
    }

    private void click(View view) {
        // Idling first lets pending layout and bindings run so the click lands on a ready view;
        // deliverStarts afterwards handles any start the click queued before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        deliverStarts();
    }

    private static int state() {
        // -1 marks "no player", distinct from any state a player reports.
        return PlaybackService.getPlayer() == null ? -1 : PlaybackService.getPlayer().getPlaybackState();
    }

    private static long position() {
        return PlaybackService.getPlayer() == null ? -1 : PlaybackService.getPlayer().getCurrentPosition();
    }

    private static String lastRequest() {
        // The server's most recent request; throws if it has logged none.
        List<String> requests = server.requests();
        return requests.get(requests.size() - 1);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void playButtonStreamsTheLiveStationAndStopReleasesIt() {
        MainActivity activity = openScreen();
        click(activity.findViewById(R.id.playStopBtn));
        // Held here because deliverStarts may later swap the controller for a new one.
        NortaRoService svc = service.get();
        StationServerRule.waitFor(() -> state() == 3 && server.activeStreams() == 1);
        // The stream request ends with the code of the quality App selects; for example, with low
        // chosen the path ends "/low", as the quality test asserts.
        assertTrue(lastRequest(), lastRequest().endsWith(App.getStreamQuality().code));
        StationServerRule.waitFor(() -> String.valueOf(activity.statusText).startsWith("Streaming:"));
        assertEquals(activity.getString(R.string.action_stop), activity.findViewById(R.id.playStopBtn).getContentDescription());

        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        Notification n = shadowOf((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(R.layout.playback_notification_small, n.contentView.getLayoutId());
        assertEquals(R.layout.playback_notification_big, n.bigContentView.getLayoutId());
        // The RemoteViews are inflated into a throwaway parent so their texts and the button's
        // click can be checked like normal views.
        View small = n.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(App.getProgramInfoText(), text(small, R.id.station_title));
        assertEquals("Streaming..", text(small, R.id.track_counter));
        assertEquals("Stop", small.findViewById(R.id.play_pause).getContentDescription());

        // the notification's stop button
        small.findViewById(R.id.play_pause).performClick();
        // The click only queues a start carrying the stop action; peek leaves it queued for
        // deliverStarts to hand over.
        assertEquals("com.nortaro.STOP_PLAYBACK", shadowOf(app()).peekNextStartedService().getAction());
        deliverStarts();
        assertNull(PlaybackService.getPlayer());
        // Stopping playback also takes the service out of the foreground, not only releasing the
        // player.
        assertTrue(shadowOf(svc).isForegroundStopped());
        StationServerRule.waitFor(() -> server.activeStreams() == 0 && !String.valueOf(activity.statusText).startsWith("Streaming:"));
    }

    @Test
    public void unreachableStreamIsRetriedWithDelaysThenReported() throws InterruptedException {
        EventBus.getDefault().register(this);
        // Replacing the URL's last word, for example ".../low" to ".../offair", points the player
        // at a path the test expects to fail.
        App.setStreamUrl(App.getSelectedStation().getCurrentUrl().replaceAll("\\w+$", "offair"));
        List<Long> requestTimes = new ArrayList<>();
        // SystemClock here is Robolectric's clock, which idleFor advances, so retry spacing is
        // measured in simulated time rather than wall time.
        long start = SystemClock.uptimeMillis();
        startService("com.nortaro.PLAY");
        // Each pass advances the main looper by 250 ms and gives background threads 20 ms of real
        // time. New "offair" requests are stamped with the clock at the end of the pass, so a
        // stamp can be up to 250 ms late; a true gap of 1000 ms can show as 750, which is the
        // bound checked below.
        while (!posted(EventType.PlaybackError)) {
            // Fails the test if no error is posted within 60 s of simulated time.
            assertTrue(SystemClock.uptimeMillis() - start < 60000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            while (requestTimes.size() < server.requests().stream().filter(r -> r.endsWith("offair")).count()) {
                requestTimes.add(SystemClock.uptimeMillis());
            }
        }
        // Five requests in all reached the server before the error was posted.
        assertEquals(5, requestTimes.size());
        for (int i = 1; i < 5; i++) {
            // the retry policy waits at least a second
            assertTrue(requestTimes.toString(), requestTimes.get(i) - requestTimes.get(i - 1) >= 750);
        }
        // Besides the bus event, the failure is broadcast with the app's error action.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.nortaro.ERROR".equals(i.getAction())));
        assertNull(PlaybackService.getPlayer());
        // Puts the station's quality back to verylow, as the other tests that change the stream do
        // at their end.
        App.getSelectedStation().setQuality(QualityLevel.verylow);
    }

    @Test
    public void stopWhileARetryIsQueuedKeepsPlaybackStopped() throws InterruptedException {
        App.setStreamUrl(App.getSelectedStation().getCurrentUrl().replaceAll("\\w+$", "offair"));
        // Counted before starting because the shared server's log may already hold "offair"
        // requests from another test.
        long before = server.requests().stream().filter(r -> r.endsWith("offair")).count();
        NortaRoService svc = startService("com.nortaro.PLAY");
        // the stream fails once and a retry is queued; the headset's stop comes before it
        StationServerRule.waitFor(() -> svc.errorCount == 1);
        press(svc, KeyEvent.KEYCODE_MEDIA_STOP);
        // Eleven simulated seconds run any delayed retry; the real half-second sleep gives a load
        // that did start time to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(500);
        assertNull(PlaybackService.getPlayer());
        // Exactly one new request, the first failed load, so the queued retry never ran after the
        // stop.
        assertEquals(before + 1, server.requests().stream().filter(r -> r.endsWith("offair")).count());
        App.getSelectedStation().setQuality(QualityLevel.verylow);
    }

    @Test
    public void qualityRadiosAndNetworkPreferenceChooseTheStream() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network makes the mobile-data quality preference the one that
        // applies.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Per the assertion below, the preference value 4 makes App report QualityLevel.high.
        App.setMobileDataAudioQuality(app(), 4);
        MainActivity activity = openScreen();
        assertEquals(QualityLevel.high, App.getStreamQuality());
        // both sets of radios show what is chosen on either, each choice switches the stream once
        assertTrue(((RadioButton) activity.findViewById(R.id.highRadiobtn)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.high_radio_btn)).isChecked());
        // Registered only after the screen has opened, so just the SwitchStream events of the two
        // clicks below are counted.
        EventBus.getDefault().register(this);

        click(activity.findViewById(R.id.mediumRadiobtn));
        assertEquals(QualityLevel.med, App.getStreamQuality());
        assertTrue(((RadioButton) activity.findViewById(R.id.med_radio_btn)).isChecked());
        click(activity.findViewById(R.id.low_radio_btn));
        assertEquals(QualityLevel.low, App.getStreamQuality());
        assertTrue(((RadioButton) activity.findViewById(R.id.lowRadiobtn)).isChecked());
        // One event per click; the radio in the other set that mirrors the choice adds none.
        assertEquals(2, busEvents.stream().filter(e -> e == EventType.SwitchStream).count());

        click(activity.findViewById(R.id.playStopBtn));
        StationServerRule.waitFor(() -> server.activeStreams() == 1);
        // The stream opened after the last click uses the low quality chosen on the second set of
        // radios.
        assertTrue(lastRequest(), lastRequest().endsWith("/low"));
        // Both settings this test changed are put back for the tests that follow.
        App.setMobileDataAudioQuality(app(), 0);
        App.getSelectedStation().setQuality(QualityLevel.verylow);
    }

    @Test
    public void sleepTimerAtItsEndStopsTheLiveStream() {
        // The end time is two seconds ahead, written with App's own formatter so the timer can
        // parse it back.
        App.setTimerEndDate(App.getDateTimeFormatter().print(new DateTime().plusSeconds(2)));
        App.setTimerEnabled(true);
        startService("com.nortaro.PLAY");
        StationServerRule.waitFor(() -> state() == 3);
        // The timer's end tears the player down and closes the server stream without any call from
        // the test.
        StationServerRule.waitFor(() -> PlaybackService.getPlayer() == null && server.activeStreams() == 0);
        assertFalse(App.isTimerEnabled());
        // Besides stopping playback, the timer clears its own settings.
        assertEquals("", App.getTimerEndDate());
    }

    private List<ProgramItem> rewindShows(MainActivity activity) {
        // At least three items are needed because the tap test uses indices 0 to 2.
        StationServerRule.waitFor(() -> App.getRewindItems().size() >= 3);
        return App.getRewindItems();
    }

    private RewindFragment rewindPanel(MainActivity activity) {
        // Throws, failing the test, when the pager has not added a RewindFragment.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RewindFragment) return (RewindFragment) f;
        }
        throw new AssertionError("no rewind page");
    }

    @Test
    public void tappedRewindShowPlaysAndThePanelControlsIt() {
        MainActivity activity = openScreen();
        List<ProgramItem> shows = rewindShows(activity);
        RewindFragment panel = rewindPanel(activity);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // A view holder for position 1 exists only after that layout pass.
        StationServerRule.waitFor(() -> panel.mRewindRecyclerView.findViewHolderForAdapterPosition(1) != null);
        click(panel.mRewindRecyclerView.findViewHolderForAdapterPosition(1).itemView);

        ProgramItem show = shows.get(1);
        // Waits until the player is ready with more than 50 s of media and the panel shows that
        // duration in ReminderUtils' countdown format.
        StationServerRule.waitFor(() -> state() == 3 && PlaybackService.getPlayer().getDuration() > 50000
                && String.valueOf(panel.duration.getText()).equals(ReminderUtils.formatCountdown(PlaybackService.getPlayer().getDuration())));
        // The last logged request, minus its first four characters, must be the end of the show's
        // URL.
        assertTrue(lastRequest(), show.url.endsWith(lastRequest().substring(4)));
        assertEquals(show.showName, String.valueOf(panel.playTitle.getText()));
        assertSame(show, App.getCurrentRewindItem());
        RecyclerView.ViewHolder row = panel.mRewindRecyclerView.findViewHolderForAdapterPosition(1);
        // The playing row shows its level meter.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.vumeter).getVisibility());

        // Forward 30 s from the start gives at least 30000 ms, and back 10 s then lands between
        // 20000 and 30000, for example 30200 to 20200.
        click(panel.getView().findViewById(R.id.rewind_fwd_30));
        assertTrue(position() >= 30000);
        StationServerRule.waitFor(() -> panel.mSeekBar.getProgress() >= 30000);
        click(panel.getView().findViewById(R.id.rewind_10));
        assertTrue(position() >= 20000 && position() < 30000);

        // After one press the player has stopped playing, yet PlaybackService's own flag still
        // reads true; the second press resumes the player.
        click(panel.playPauseBtn);
        assertTrue(PlaybackService.isPlayWhenReady());
        assertFalse(PlaybackService.getPlayer().getPlayWhenReady());
        click(panel.playPauseBtn);
        assertTrue(PlaybackService.getPlayer().getPlayWhenReady());

        // Forward moves to the item at index 2 and reverse returns to index 1, which must reach
        // its playing state again.
        click(panel.fwdBtn);
        StationServerRule.waitFor(() -> App.getCurrentRewindItem() == shows.get(2));
        click(panel.revBtn);
        StationServerRule.waitFor(() -> App.getCurrentRewindItem() == shows.get(1) && state() == 3);

        // the seek bar dragged to its end: at the end of the item the previous index plays
        panel.mSeekBar.setProgress(panel.mSeekBar.getMax());
        // setProgress alone does not report a finished drag, so the listener is called directly as
        // a user's release would.
        shadowOf(panel.mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(panel.mSeekBar);
        deliverStarts();
        StationServerRule.waitFor(() -> App.getCurrentRewindItem() == shows.get(0));

        // The kill button releases the player and the sliding panel then hides itself.
        click(panel.getView().findViewById(R.id.onRewindKillBtn));
        assertNull(PlaybackService.getPlayer());
        StationServerRule.waitFor(() -> panel.slidingLayout.getPanelState() == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Test
    public void rewindListIsShownAgainInARecreatedView() {
        MainActivity activity = openScreen();
        List<ProgramItem> shows = rewindShows(activity);
        RewindFragment panel = rewindPanel(activity);
        // what the pager does with a page it keeps no view for, and when that page comes back
        activity.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The new RecyclerView must get an adapter again, holding as many items as App's list.
        assertNotNull(panel.mRewindRecyclerView.getAdapter());
        assertEquals(shows.size(), panel.mRewindRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void rewindStartsAtTheGivenPositionAndTheFirstShowEndsPlayback() {
        MainActivity activity = openScreen();
        List<ProgramItem> shows = rewindShows(activity);
        // Counted first because the shared server already logged rewind requests from other tests.
        long before = server.requests().stream().filter(r -> r.contains("/rewind/")).count();
        // Plays the item at index 0 starting 56 seconds in.
        activity.playRewindAt(0, shows.get(0), 56000);
        deliverStarts();
        StationServerRule.waitFor(() -> state() == 3 && position() >= 56000);
        // Without any action from the test, the player goes away when that first item ends.
        StationServerRule.waitFor(() -> PlaybackService.getPlayer() == null);
        // After the first item nothing follows: the stream type is back to live and no rewind item
        // is current.
        assertEquals(StreamType.LiveStream, PlaybackService.getStreamType());
        assertNull(App.getCurrentRewindItem());
        // Only one rewind request was made, so no further item was loaded.
        assertEquals(before + 1, server.requests().stream().filter(r -> r.contains("/rewind/")).count());
    }

    @Test
    public void tileMirrorsPlaybackAndItsClickTogglesIt() {
        // Built directly rather than bound, and its listening callbacks are called by hand.
        PRTileService tile = Robolectric.buildService(PRTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertEquals("com.nortaro.PLAY", shadowOf(app()).peekNextStartedService().getAction());
        deliverStarts();
        StationServerRule.waitFor(() -> state() == 3);
        // Stopping and starting to listen again makes the tile read the playback state afresh.
        tile.onStopListening();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // A click while playing asks for KILL rather than a stop.
        tile.onClick();
        assertEquals("com.nortaro.KILL", shadowOf(app()).peekNextStartedService().getAction());
        NortaRoService svc = deliverStarts();
        assertNull(PlaybackService.getPlayer());
        // closing the player removes its notification
        assertNull(shadowOf((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    /** Hands a media button to the session the way the system does, through the session's binder stub. */
    private void press(NortaRoService svc, int keyCode) {
        // Both events share one time, down then up, like a short press.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            sendToSession(svc, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, keyCode, 0)));
        }
    }

    private void sendToSession(NortaRoService svc, Intent intent) {
        // getMediaSession returns the platform session object, which is cast to reach its private
        // fields.
        android.media.session.MediaSession session = (android.media.session.MediaSession) svc.mediaSession.getMediaSession();
        // mCbStub is the platform session's binder callback; calling it goes through the same path
        // a media button from another app would.
        Object stub = org.robolectric.util.ReflectionHelpers.getField(session, "mCbStub");
        // Arguments of the stub's onMediaButton: caller package, pid, uid, the button intent, a
        // sequence number and no result receiver.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(stub, "onMediaButton",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "com.example.headset"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1000),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, intent),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.ResultReceiver.class, null));
        // The session's callbacks are posted to the main looper, so it is idled before the caller
        // checks the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsAndBecomingNoisyControlPlayback() {
        // Playing right after deliverStarts returns, with no waiting.
        NortaRoService svc = startService("com.nortaro.PLAY");
        assertTrue(PlaybackService.isPlaying());
        // The headset hook toggles: it pauses here and play/pause resumes next.
        press(svc, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(PlaybackService.isPlaying());
        press(svc, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlaybackService.isPlaying());
        press(svc, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(PlaybackService.isPlaying());
        press(svc, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(PlaybackService.isPlaying());
        // The noisy broadcast, as when headphones are unplugged, pauses playback like a button.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaybackService.isPlaying());
        // Binding with the media browser interface returns a binder, and a browsing client is
        // given the root id checked next.
        assertNotNull(svc.onBind(new Intent(androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        assertEquals("__ROOT__", svc.onGetRoot("com.example.car", 1234, null).getRootId());
    }
}
