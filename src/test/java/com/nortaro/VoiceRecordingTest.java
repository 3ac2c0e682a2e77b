/*
 * Tests the hold-to-record dialog in FeedbackActivity. Before each test, every media source
 * reports a 400 ms duration, every created player's shadow is collected in order, and the dialog
 * is opened through the activity's menu item. Tests press and release the record button with
 * synthetic touches and advance time with runUntil. WritingMediaRecorder replaces the recorder
 * shadow so that a stopped take leaves a file with content.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.nortaro.fragments.AudioRecordDialogFragment;
import com.nortaro.utils.PlaybackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Hold to record a voice take in AudioRecordDialogFragment, play it back, attach it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceRecordingTest.WritingMediaRecorder.class)
public class VoiceRecordingTest {
    /** The device's recorder writes the take into its output file; the framework shadow writes nothing. */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then writes 2048 zero bytes to the output path. An I/O
         * failure becomes an IllegalStateException and fails the test.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2048]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Filled by the create listener as players appear. Index 0 is the ready sound and index 1 the
     * playback of the take.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private FeedbackActivity activity;
    private View root;

    @BeforeClass
    public static void startServer() {
        StationServerRule.server();
    }

    @Before
    public void openRecorder() {
        // MediaInfo(400, 0) gives every data source a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_record_audio));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is looked up by the empty tag.
        root = ((AudioRecordDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getView();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1), inside the button, with the same down and event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** Runs the main looper and its clock (media player callbacks) in step with the recorder's real time. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of real time. Each round advances the looper clock 50 ms and then
        // sleeps 20 ms of real time, so looper time runs about 2.5 times faster than real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private String hint() {
        return ((TextView) root.findViewById(R.id.tv_recording_hint)).getText().toString();
    }

    @Test
    public void heldTakeIsRecordedPlayedBackAndAttached() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AudioRecordDialogFragment.getRequiredPermissions());
        // the live stream is on (a player loading the selected station's stream)
        SimpleExoPlayer live = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(activity),
                new DefaultTrackSelector(), new DefaultLoadControl(new DefaultAllocator(true, 65536)));
        // A real ExoPlayer set as the service's player and preparing the stream URL makes
        // PlaybackService report playing. Pressing record must then start NortaRoService with
        // STOP_PLAYBACK.
        new NortaRoService().setPlayer(live);
        live.prepare(new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("test", null))
                .createMediaSource(Uri.parse(App.getStreamUrl()), null, null));
        View button = root.findViewById(R.id.record_button);
        try {
            assertTrue(PlaybackService.isPlaying());
            touch(button, MotionEvent.ACTION_DOWN);
        } finally {
            // Released and unset in finally so that later tests see no player.
            live.release();
            new NortaRoService().setPlayer(null);
        }
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("com.nortaro.STOP_PLAYBACK", stop.getAction());
        assertEquals(NortaRoService.class.getName(), stop.getComponent().getClassName());

        // the ready sound (res/raw/audio_record_ready) plays first, then the countdown runs while held
        runUntil(() -> hint().startsWith("4:57"));
        assertTrue(hint().endsWith("Recording"));
        // The first player created plays the ready sound resource.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(
                "android.resource://com.nortaro/" + R.raw.audio_record_ready)), players.get(0).getDataSource());
        touch(button, MotionEvent.ACTION_UP);
        // Releasing the button stops the take. The submit bar then shows and the hint reads
        // "Recorded!".
        runUntil(() -> root.findViewById(R.id.ll_submit).getVisibility() == View.VISIBLE);
        assertEquals("Recorded!", hint());

        // Exactly one take, an .m4a file, lies in the NortaRo folder under App's external
        // directory.
        File[] takes = new File(App.getExternalDirPath(activity), "NortaRo").listFiles();
        assertEquals(1, takes.length);
        assertTrue(takes[0].getName().endsWith(".m4a"));
        root.findViewById(R.id.button_play).performClick();
        // Play creates a second player on the take's path and starts it.
        runUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(takes[0].getAbsolutePath()), players.get(1).getDataSource());

        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again once the looper ran
        root.findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done attaches the take as the first entry of audioFiles, shows the attachment view and
        // removes the dialog.
        assertEquals(takes[0], activity.audioFiles.get(0));
        assertEquals(View.VISIBLE, activity.mAudioAttach.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void takeStoppedAtTheFiveMinuteCapIsKeptWhenTheButtonIsReleased() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AudioRecordDialogFragment.getRequiredPermissions());
        View button = root.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN);
        runUntil(() -> hint().endsWith("Recording"));
        // the button is held for five minutes: the recorder's take began 300 s ago
        Field startedAt = AudioRecorder.class.getDeclaredField("startedAt");
        startedAt.setAccessible(true);
        // Moving startedAt 299,900 ms back makes the recorder count 299.9 s. The 300 s cap then
        // stops the take about 100 ms later, without the button being released.
        startedAt.setLong(AudioRecorder.getInstance(), System.currentTimeMillis() - 299_900);
        runUntil(() -> root.findViewById(R.id.ll_submit).getVisibility() == View.VISIBLE);
        // A release after the cap has stopped the take must keep it. One second later the hint
        // still reads "Recorded!" and done attaches one file.
        touch(button, MotionEvent.ACTION_UP);
        long end = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > end);
        assertEquals("Recorded!", hint());
        root.findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.audioFiles.size());
    }

    @Test
    public void pressWithoutPermissionOnlyAsksAndShortTakeIsDropped() throws Exception {
        View button = root.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN);
        // Without permission, the first press only requests permissions, RECORD_AUDIO among them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // Delivers the result as if the user allowed everything.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        runUntil(() -> "Permission granted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(players.isEmpty()); // nothing was played or recorded on that press

        // the next press records, but a take released before 2 s is dropped
        touch(button, MotionEvent.ACTION_DOWN);
        // A press released well before 2 s clears the hint and keeps the submit bar invisible.
        // Nothing is attached.
        runUntil(() -> hint().endsWith("Recording"));
        touch(button, MotionEvent.ACTION_UP);
        runUntil(() -> hint().isEmpty());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_submit).getVisibility());
        assertTrue(activity.audioFiles.isEmpty());
    }
}
