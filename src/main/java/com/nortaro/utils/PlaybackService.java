/*
 * Plays either the selected live station or a playlist item through one static ExoPlayer, and
 * keeps a foreground notification, a media session and event-bus progress updates in step with it.
 * playCurrent picks the URL and calls prepareAndPlay, which builds a fresh player and starts a
 * once-a-second progress thread and analytics timers. Player callbacks in onPlayerStateChanged
 * then drive status text, moving through the playlist, and the notification. Failures go through
 * scheduleRetry and retryRunnable with backoff until five errors stop everything via
 * stopAndReleasePlayback. The player, stream type and paused flag are static and shared by all
 * instances, and onCreate must run first because it creates the handlers, cache, PendingIntents
 * and session the rest relies on.
 */
package com.nortaro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.Formatter;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.NortaRoService;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ListType;
import com.nortaro.models.PostExtra;
import com.nortaro.models.StreamType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatterBuilder;

import com.segment.backo.Backo;

import org.greenrobot.eventbus.EventBus;

/**
 * The class is abstract and does not define onAudioFocusChange, so concrete subclasses must.
 * initializePlayer registers the service as player listener, which is how state changes reach
 * onPlayerStateChanged.
 */
public abstract class PlaybackService extends MediaBrowserServiceCompat implements com.google.android.exoplayer2.Player.EventListener
        , AudioManager.OnAudioFocusChangeListener {
    /**
     * One meter is shared by every data source built with createDataSourceFactory(true), so
     * bandwidth estimates carry across players instead of restarting with each prepareAndPlay.
     */
    public final static DefaultBandwidthMeter transferListener = new DefaultBandwidthMeter();
    private static final String logTag = PlaybackService.class.getSimpleName();
    /**
     * Static, so every instance and the static isPlaying see the same player. setPlayer is the
     * only writer; releasePlayer clears it through setPlayer(null).
     */
    private static com.google.android.exoplayer2.SimpleExoPlayer player;
    /**
     * Defaults to the live stream; setStreamTypeFromId is the only place that changes it.
     */
    private static StreamType streamType = StreamType.LiveStream;
    /**
     * Set true only by pausePlayback and false by resumePlayback and prepareAndPlay, so it reads
     * as "paused by the user". It is sent under both PLAY_WHEN_READY and IS_PAUSED.
     */
    private static boolean playWhenReady = false;

    public String status = "Ready";
    public PostExtra currentItem;
    public List<PostExtra> playlist = new ArrayList<>();
    public boolean isReady;
    public boolean isActive;
    public boolean isStopRequested = false;
    /**
     * Index of the item playCurrent plays. On STATE_ENDED it drops by one, and the skip methods
     * move it up or down by one.
     */
    public int playlistIndex;
    public Backo retryPolicy;
    /**
     * Consecutive failures. Reaching 5 stops playback; it is reset to 0 in STATE_READY or when a
     * caller passes 0 to playCurrent.
     */
    public int errorCount;
    /**
     * Keyed by drawable resource id and sized in kilobytes (see onCreate).
     */
    public LruCache<Integer, Bitmap> bitmapCache;
    /**
     * Percentage, 0 to 100, that broadcastPlaybackUpdate converts into a buffered length in
     * milliseconds.
     */
    public int bufferedPercent;
    public Handler eventHandler;
    public float volume;
    public AudioManager audioManager;
    public Thread progressThread;
    public boolean isStopped;
    public Handler mainHandler;
    /**
     * Gates the one-time resume seek in STATE_READY; prepareAndPlay clears it.
     */
    public boolean seekPending;
    /**
     * Posted on mainHandler by scheduleRetry. It passes the running errorCount back in, so the
     * count keeps growing across retries instead of starting over.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrent(errorCount);
        }
    };
    public MediaSessionCompat mediaSession;
    protected MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            String action = mediaButtonEvent.getAction();
            // Output is about to become noisy, for example when headphones are unplugged, so
            // playback stops and the player is released.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                stopAndReleasePlayback();
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                final int keyCode = event.getKeyCode();
                final int keyAction = event.getAction();
                final long eventTime = event.getEventTime();
                // Acts only on the first key-down. Auto-repeats from a held key and key-ups are
                // ignored, so one press toggles once.
                if (event.getRepeatCount() == 0 && keyAction == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // While the player is ready or buffering the button stops and releases
                            // rather than pausing. Otherwise it starts playback with a zero error
                            // count.
                            if (isPlaying()) {
                                stopAndReleasePlayback();
                            } else {
                                playCurrent(0);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            stopAndReleasePlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            playCurrent(0);
                            break;
                    }
                }


            }
            // Every path still reaches the default handling, and its result is what the session
            // receives.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };
    /**
     * Set by scheduleRetry from the last polled position for non-live items. It is used once in
     * STATE_READY and then reset to 0.
     */
    protected long resumePosition;
    /**
     * Checked by the progress thread on each loop. startProgressThread clears it;
     * stopProgressThread and releasePlayer set it.
     */
    boolean progressStopped = true;
    long bufferStartTime = 0;
    NotificationManager notificationManager;
    int uid;
    PendingIntent contentIntent;
    PendingIntent killIntent;
    PendingIntent forwardIntent;
    PendingIntent rewindIntent;
    NotificationCompat.Builder notificationBuilder;
    Notification currentNotification;
    int playbackState;
    /**
     * Last position in ms polled by broadcastPlaybackUpdate about once a second. scheduleRetry
     * copies it into resumePosition.
     */
    long position;
    /**
     * onCreate drops FLAG_UPDATE_CURRENT on API 31 and later, before any PendingIntent there is
     * built.
     */
    int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    /**
     * Posted by scheduleEventTimers. It logs only if still queued after 5 s, because a stop or a
     * new start removes it first.
     */
    Runnable fiveSecondRunnable = new Runnable() {
        public void run() {
            Bundle playFeedback = new Bundle();
            playFeedback.putString("play_metadata", getPlayMetadata());
            playFeedback.putString("is_rewind", isLiveStream() ? "true" : "false");
            App.getAnalytics().logEvent("play_five_sec_event", playFeedback);
        }
    };
    /**
     * Same payload as the five-second event, logged only if playback has not been stopped or
     * restarted within 30 s.
     */
    Runnable thirtySecondRunnable = new Runnable() {
        public void run() {
            Bundle playFeedback = new Bundle();
            playFeedback.putString("play_metadata", getPlayMetadata());
            playFeedback.putString("is_rewind", isLiveStream() ? "true" : "false");
            App.getAnalytics().logEvent("play_thirty_sec_event", playFeedback);
        }
    };

    /**
     * Buffering counts as playing, and a paused ExoPlayer stays in the ready state, so this also
     * returns true while paused. Only a missing, idle or ended player gives false.
     */
    public static boolean isPlaying() {
        // Read once: another thread may release the player between two reads.
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        if (exoPlayer == null)
            return false;

        // 3 = ready, 2 = buffering
        return exoPlayer.getPlaybackState() == 3 ||
                exoPlayer.getPlaybackState() == 2;
    }

    /**
     * Falls back to the live stream if the static field was ever cleared.
     */
    public static StreamType getStreamType() {
        return streamType == null ? StreamType.LiveStream : streamType;
    }

    /**
     * Picks the first StreamType whose code matches. An unknown code leaves the current type
     * unchanged.
     */
    public static void setStreamTypeFromId(int code) {
        for (StreamType v : StreamType.values()) {
            if (v.getCode() == code) {
                streamType = v;
                break;
            }
        }
    }

    public static boolean isPlayWhenReady() {

        return playWhenReady;
    }

    public static com.google.android.exoplayer2.SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(com.google.android.exoplayer2.SimpleExoPlayer player) {
        PlaybackService.player = player;
    }

    /**
     * Keeps the first bitmap stored for a key; a later bitmap for the same resource id is not
     * stored.
     */
    public void cacheBitmap(Integer reference, Bitmap bitmap) {
        if (getCachedBitmap(reference) == null) {
            bitmapCache.put(reference, bitmap);
        }
    }

    /**
     * DefaultDataSourceFactory serves local, asset and content URIs itself and hands network URIs
     * to the HTTP factory. Both report transfers to the meter given here, and null means none.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    public DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory((useBandwidthMeter) ? transferListener : null);
    }

    /**
     * Each resource id gets one bitmap at the drawable's intrinsic size, reused and redrawn on
     * every call. The drawable is painted over whatever the cached bitmap already holds, without
     * clearing it first.
     */
    public Bitmap drawableToBitmap(Context context, int drawable) {
        // This must resolve to a drawable with a positive intrinsic width and height, or the
        // createBitmap call below throws.
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, drawable);

        Bitmap resultBitmap = getCachedBitmap(drawable);

        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(
                    vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            cacheBitmap(drawable, resultBitmap);

        }

        Canvas canvas = new Canvas(resultBitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return resultBitmap;
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The string resource supplies the user agent sent with every HTTP request.
        return new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(getString(2131755050), bandwidthMeter);
    }

    public void initializePlayer() {
        // The allocator trims its memory on reset and hands out 65,536-byte chunks to the buffer.
        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl(new DefaultAllocator(true, 65536));
        setPlayer(com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new com.google.android.exoplayer2.DefaultRenderersFactory(getApplicationContext()), new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(), loadControl));
        // Without this listener registration, onPlayerStateChanged would never run for the new
        // player; releasePlayer removes it again.
        getPlayer().addListener(this);
    }

    /**
     * For the live stream this is the selected station title and the stream quality code joined by
     * a colon. Otherwise it is the current item's title, or empty when no item is set.
     */
    String getPlayMetadata() {
        String playMetaData = "";
        if (isLiveStream()) {
            playMetaData = App.getSelectedStation().title + ":" + App.getStreamQuality().code;
        } else {
            playMetaData = currentItem != null ? currentItem.title : "";
        }

        return playMetaData;
    }

    /**
     * Always reports to the shared meter. ExtractorMediaSource handles progressive media, and the
     * two null arguments attach no event handler or listener.
     */
    public com.google.android.exoplayer2.source.MediaSource buildMediaSource(String mediaUrl) {
        Uri uri = Uri.parse(mediaUrl);
        return new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(createDataSourceFactory(true))
                .createMediaSource(uri, null, null);
    }

    public Bitmap getCachedBitmap(Integer reference) {
        return bitmapCache.get(reference);
    }

    /**
     * A negative reported position, or no player at all, becomes 0.
     */
    public long getCurrentPosition() {
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        return (exoPlayer != null && exoPlayer.getCurrentPosition() >= 0) ? exoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Counts the items before the first one whose id matches. It returns -1 only when playlist is
     * null, and an item that is not found yields playlist.size(). Example: ids [7, 4, 9] give 1
     * for id 4 and 3 for id 5. mediaItem must be non-null.
     */
    int indexOfItem(PostExtra mediaItem) {
        if (playlist == null)
            return -1;
        int i = 0;


        if (playlist == null)
            return -1;

        for (PostExtra itemPost : playlist) {
            if (itemPost.id == mediaItem.id)
                break;
            i++;
        }

        return i;
    }

    /**
     * An unknown duration, which ExoPlayer reports as a negative value, becomes 0. Callers that
     * divide by it must check for 0, as the rewind check in broadcastPlaybackUpdate does.
     */
    public long getDuration() {
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        return (exoPlayer != null && exoPlayer.getDuration() >= 0) ? exoPlayer.getDuration() : 0;
    }

    /**
     * Registers a low-importance channel with no lights, vibration or badge, visible on the lock
     * screen, each time a builder is made. Only artist reaches the builder, as content text; title
     * and album are shown through the custom views set in updateNotification.
     */
    NotificationCompat.Builder createNotificationBuilder(String title, String artist, String album) {

        NotificationChannel channel = new NotificationChannel(
                getString(2131755215),
                "Playback Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // notificationManager must be set here; onCreate sets it and releaseResources clears it.
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(2131755215));
        notificationBuilder.setSmallIcon(2131231396)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(killIntent)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setContentText(artist);

        return notificationBuilder;
    }

    /**
     * With no player this returns 4, the value onPlayerStateChanged handles as STATE_ENDED.
     */
    public int getPlaybackState() {
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        if (exoPlayer == null)
            return 4;
        return exoPlayer.getPlaybackState();
    }

    /**
     * All service PendingIntents here share request code 0 and the same component, so they are
     * kept apart only by their action. The live stream gets PLAY. A non-live item gets PLAY_PAUSE
     * only when it is paused while the player is still ready or buffering; otherwise no action is
     * set.
     */
    public PendingIntent getPlayPendingIntent() {
        Intent playIntent = new Intent(getApplicationContext(), NortaRoService.class);

        if (isLiveStream()) {
            playIntent.setAction("com.nortaro.PLAY");
        } else if (playWhenReady && isPlaying()) {
            playIntent.setAction("com.nortaro.PLAY_PAUSE");
        }
        playIntent.putExtra("com.nortaro.StreamType", this.getStreamType().getCode());
        return PendingIntent.getService(getApplicationContext(), 0, playIntent, pendingIntentFlags);
    }

    /**
     * Live streams stop outright and other items toggle, matching the Stop and Pause labels set in
     * updateRemoteViews.
     */
    public PendingIntent getStopPauseIntent() {
        Intent playIntent = new Intent(getApplicationContext(), NortaRoService.class);

        if (isLiveStream()) {
            playIntent.setAction("com.nortaro.STOP_PLAYBACK");
        } else {
            playIntent.setAction("com.nortaro.PLAY_PAUSE");
        }

        return PendingIntent.getService(getApplicationContext(), 0, playIntent, pendingIntentFlags);
    }

    /**
     * Example: with errorCount at 2 after the increment, the policy built in onCreate gives a
     * nominal delay of 1 s × 2², about 4 s. That delay is varied by jitter and never exceeds 10 s
     * before retryRunnable calls playCurrent again. Removing the queued runnable first keeps at
     * most one retry pending.
     */
    public void scheduleRetry() {
        // Increment Error Count
        incrementErrorCount();

        // if its not a station.. resume the position we left off
        if (!isLiveStream()) {
            resumePosition = position;
        }

        // Schedule the Next Retry
        if (errorCount < 5) {
            status = "Connecting..";
            // Retry Policy
            int retryMillis = (int) this.retryPolicy.backoff(errorCount);
            ReminderUtils.log(logTag, "Connection error. Waiting for " + retryMillis + " milliseconds.");
            mainHandler.removeCallbacks(retryRunnable);
            mainHandler.postDelayed(retryRunnable, retryMillis);
        } else {
            // Reset Position
            resumePosition = 0;
        }
    }

    /**
     * Used by skipToNext and skipToPrevious to report the ends of the playlist and failures.
     */
    public abstract void showMessage(String message);

    /**
     * The fifth consecutive error broadcasts com.nortaro.ERROR, posts a PlaybackError bus event
     * carrying the same intent, and stops and releases the player.
     */
    public void incrementErrorCount() {
        errorCount++;
        ReminderUtils.log(logTag, "Media player increment error count:" + errorCount);

        if (errorCount >= 5) {
            // 5 Retries Failed. Stop Broadcast
            Intent errorIntent = new Intent("com.nortaro.ERROR");
            getApplicationContext().sendBroadcast(errorIntent);
            App.getEventBus().post(new BusEvent(EventType.PlaybackError, errorIntent));
            stopAndReleasePlayback();
        }
    }

    /**
     * Replaces any running progress thread with a new one that calls broadcastPlaybackUpdate about
     * once a second. The thread ends when progressStopped is set, when the update returns false
     * (no player, or the sleep timer expired) or when it is interrupted during its sleep.
     */
    public void startProgressThread() {
        ReminderUtils.log(logTag, "initializeProgressThread");

        if (progressThread != null) {
            stopProgressThread();
        }

        progressStopped = false;
        progressThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    if (progressStopped)
                        break;
                    boolean result = broadcastPlaybackUpdate();
                    if (!result)
                        break;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        progressThread.start();
    }

    public boolean isLiveStream() {
        return getStreamType() == StreamType.LiveStream;
    }

    /**
     * Runs on the progress thread and also directly from STATE_READY. It gathers the sleep-timer
     * text, data usage, state, position and item into one PlaybackState bus event; the return
     * value tells the progress loop whether to keep going.
     */
    private boolean broadcastPlaybackUpdate() {

        if (getPlayer() == null)
            return false;

        String timerText = "";


        // The sleep timer applies only to the live stream and only when an end date string is
        // stored. Once now reaches that date the timer is switched off and playback stops.
        // Otherwise the remaining time prints as HH:MM:SS, so 1 h 5 min 9 s left gives 01:05:09.
        if (isLiveStream() && App.isTimerEnabled() && !App.getTimerEndDate().trim().isEmpty()) {
            DateTime timerEndDate = App.getDateTimeFormatter().parseDateTime(App.getTimerEndDate());
            DateTime now = new DateTime();
            if (!now.isBefore(timerEndDate)) {
                App.setTimerEnabled(false);
                stopAndReleasePlayback();
                return false;
            }
            Period timeRemaining = new Period(now, timerEndDate);
            timerText = new PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendHours()
                    .appendLiteral(":")
                    .appendMinutes()
                    .appendLiteral(":")
                    .appendSeconds()
                    .toFormatter()
                    .print(timeRemaining);
        }

        // Bytes received since prepareAndPlay stored its baseline, followed by the app's lifetime
        // total in parentheses, both formatted for display.
        int appUid = getBaseContext().getApplicationInfo().uid;
        long downloadDiff = TrafficStats.getUidRxBytes(appUid) - App.getCurrentTotalRx();

        String totalDiffString = Formatter.formatFileSize(getBaseContext(), downloadDiff);
        String totalString = Formatter.formatFileSize(getBaseContext(), TrafficStats.getUidRxBytes(appUid));

        Intent updateIntent = new Intent("com.nortaro.PLAYBACK_UPDATE");
        updateIntent.putExtra("com.nortaro.PLAYBACK_STATE", getPlaybackState());
        updateIntent.putExtra("com.nortaro.PLAY_WHEN_READY", playWhenReady);
        updateIntent.putExtra("com.nortaro.PLAYBACK_SLEEP_TIMER", timerText);
        updateIntent.putExtra("com.nortaro.PLAYBACK_DOWNLOAD_RX", totalDiffString + "(" + totalString + ")");

        // The current item is sent under both the ATTACHMENT and POST keys; it can be null for the
        // live stream.
        updateIntent.putExtra("com.nortaro.ATTACHMENT", currentItem);
        updateIntent.putExtra("com.nortaro.POST", currentItem);
        updateIntent.putExtra("com.nortaro.StreamType", getStreamType().getCode());
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        if (exoPlayer != null) {
            updateIntent.putExtra("com.nortaro.AUDIO_SESSIONID", exoPlayer.getAudioSessionId());
        }
        updateIntent.putExtra("com.nortaro.DURATION", getDuration());
        // Storing the position here is what lets scheduleRetry resume a non-live item near where
        // it failed.
        position = getCurrentPosition();
        updateIntent.putExtra("com.nortaro.POSITION", position);
        updateIntent.putExtra("com.nortaro.UPDATE_TITLE", getCurrentTitle());
        // Convert the buffered Percentage to an Actual Size in Ms
        updateIntent.putExtra("com.nortaro.DOWNLOADED", (int) (bufferedPercent / 100.0 * getDuration()));
        updateIntent.putExtra("com.nortaro.IS_PLAYING", isPlaying());
        updateIntent.putExtra("com.nortaro.BUFFERING", isBuffering());
        updateIntent.putExtra("com.nortaro.IS_PAUSED", playWhenReady);

        // Handle  Behaviour for updating the rewind when we are close to end of current update
        if (!isLiveStream() && currentItem != null) {
            // Only rewind-list items trigger the refresh. Example: 54,000 ms into a 60,000 ms item
            // gives 90 %. If that item sits at index 0, the last one played before switching to
            // live, the rewind data is pulled again on each tick while playback stays at or above
            // 90 %.
            if (currentItem.listType == ListType.Rewind.getCode()) {
                if (getDuration() > 0 && position > 0) {
                    // Percentage of the current item played
                    final float rewindPosition = ((float) position / getDuration()) * 100;

                    // Re-pull rewind update data
                    try {
                        // Too Close to end of current rewind update. Create New One
                        if (indexOfItem(currentItem) == 0 && rewindPosition >= 90f) {
                            App.pullRewindData(getApplicationContext(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Posted non-sticky, unlike the final state from stopAndReleasePlayback, so only
        // subscribers registered at the time receive each tick.
        App.getEventBus().post(new BusEvent(EventType.PlaybackState, updateIntent));

        return true;
    }

    private boolean isBuffering() {
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = getPlayer();
        return (exoPlayer != null && exoPlayer.getPlaybackState() == 2);
    }

    private String getCurrentTitle() {
        return currentItem != null ? currentItem.title : "";
    }

    /**
     * Sets the stop flag and interrupts the thread so a sleeping one wakes at once; join(0) then
     * waits with no time limit for it to end. The reference is kept, so a later call interrupts an
     * already finished thread, which has no effect.
     */
    public void stopProgressThread() {

        if (progressThread != null) {
            progressStopped = true;
            progressThread.interrupt();
            try {
                progressThread.join(0);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Maps the player's states onto status text and playbackState, then refreshes the
     * notification. Idle and unrecognised states return early without touching the rewind-ready
     * flag or the notification.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 2:
                ReminderUtils.log(logTag, "STATE_BUFFERING..");
                this.playbackState = 6;
                this.status = "Buffering..";
                break;
            case 4:
                ReminderUtils.log(logTag, "STATE_ENDED..");
                // Move to the next if not a station stream

                if (!isLiveStream()) {
                    // The playlist advances toward index 0. An item at index 3 ending plays index
                    // 2; an item at index 0 ending switches the stream type to live and stops.
                    int itemIndex = indexOfItem(currentItem);
                    if (itemIndex > 0) {
                        ReminderUtils.log(logTag, "Trying next in the playlist");
                        playlistIndex = itemIndex - 1;
                        playCurrent(0);
                    } else {
                        ReminderUtils.log(logTag, "No more in the playlist..Switching To Live Stream");
                        // Set as LiveStream
                        setStreamTypeFromId(StreamType.LiveStream.getCode());

                        stopAndReleasePlayback();
                    }
                } else {
                    ReminderUtils.log(logTag, "End..");
                    this.playbackState = 1;
                    stopAndReleasePlayback();
                }
                break;
            case 1:
                ReminderUtils.log(logTag, "STATE_IDLE..");
                this.playbackState = 1;
                return;
            case 3:
                ReminderUtils.log(logTag, "STATE_READY..");
                // A saved resume position is applied once when the player becomes ready, only for
                // a non-live item with a seek pending, and is then cleared.
                if (!isLiveStream() && seekPending && resumePosition > 0 && getPlayer() != null) {
                    getPlayer().seekTo(resumePosition);
                    resumePosition = 0;
                }
                seekPending = false;
                this.playbackState = 3;
                this.status = "Streaming..";
                // Request audio focus for playback, this registers the afChangeListener
                if (audioManager != null) {
                    audioManager.requestAudioFocus(this,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                }
                // Sends one update at once instead of waiting up to a second for the next tick.
                // Reaching ready also clears errorCount, so a later failure gets the full five
                // attempts.
                broadcastPlaybackUpdate();
                ReminderUtils.log(logTag, "Streaming..");
                errorCount = 0;
                break;
            default:
                return;
        }
        // After an ended or ready state the flag follows isPlaying, which is false once
        // stopAndReleasePlayback has cleared the player.
        App.setRewindReady(isPlaying());
        refreshNotification();
    }

    /**
     * Clears the sleep timer and rewind flag, drops the notification builder, notification manager
     * and audio manager, releases the media session and cancels the analytics timers. It does not
     * stop the player or a queued retry.
     */
    public void releaseResources() {
        App.setTimerEnabled(false);
        App.setRewindReady(false);
        notificationBuilder = null;
        notificationManager = null;
        audioManager = null;

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }

        if (eventHandler != null) {
            eventHandler.removeCallbacks(fiveSecondRunnable);
            eventHandler.removeCallbacks(thirtySecondRunnable);
        }
    }

    /**
     * Only a non-live item that is ready or buffering is paused. The player keeps its state and
     * just stops advancing, and the flag set here then drives togglePlayPause, the icon choice and
     * IS_PAUSED.
     */
    public void pausePlayback() {
        if (isLiveStream() == false) {
            if (isPlaying()) {
                getPlayer().setPlayWhenReady(false);
                this.playWhenReady = true;
                this.status = "Paused";
                refreshNotification();

                EventBus.getDefault().post(new BusEvent(EventType.onRewindUpdate));
            }
        }
    }

    /**
     * errorCount is taken from the argument, so 0 means a fresh start and retryRunnable passes the
     * running count. A successful prepare returns true at once, and so does the no-playable-item
     * branch after scheduling a retry. An exception schedules a delayed retry and then loops to
     * try again straight away, until errorCount reaches 5 and false is returned.
     */
    public boolean playCurrent(int errorCount) {
        ReminderUtils.log(logTag, "playCurrent");
        this.errorCount = errorCount;


        while (this.errorCount < 5) {
            try {

                // Play Station
                if (isLiveStream()) {
                    prepareAndPlay(App.getSelectedStation().getCurrentUrl());
                } else if (playlist != null && !playlist.isEmpty() && playlist.get(playlistIndex) != null) {
                    currentItem = playlist.get(playlistIndex);
                    prepareAndPlay(playlist.get(playlistIndex).url);
                    App.setCurrentPlaybackItem(currentItem);
                } else {

                    scheduleRetry();
                }

                return true;

            } catch (Exception ex) {
                ex.printStackTrace();
                scheduleRetry();
            }
        }

        return false;
    }

    /**
     * Moves to the next higher index, working from the index found for currentItem. A one-item
     * list or the last index only shows a message.
     */
    public void skipToNext() {
        if (isLiveStream()) {
            return;
        }

        if (playlist == null)
            return;

        if (playlist.isEmpty())
            return;

        if (currentItem == null)
            return;

        if (playlist.size() == 1) {
            showMessage("No more in the playlist!");
            return;
        }

        // This bound uses the stored playlistIndex, while the move below uses the index found for
        // currentItem.
        if (playlistIndex == (playlist.size() - 1)) {
            showMessage("No more in the playlist!");
            return;
        }

        try {
            int itemIndex = indexOfItem(currentItem);

            if (itemIndex == -1)
                return;

            playlistIndex = itemIndex;

            if (playlistIndex + 1 < playlist.size()) {
                if (playlist.get(playlistIndex + 1) != null) {
                    // Stops the current item before the index changes; prepareAndPlay then
                    // releases it and builds a new player.
                    stopPlayer();
                    playlistIndex = playlistIndex + 1;
                    playCurrent(0);
                }
            }
        } catch (Exception ex) {
            showMessage("An error occurred while iterating to next item");
        }

    }

    /**
     * Mirror of skipToNext, moving to the next lower index; index 0 or a one-item list only shows
     * a message.
     */
    public void skipToPrevious() {
        if (isLiveStream()) {
            return;
        }

        if (playlist == null)
            return;

        if (playlist.isEmpty())
            return;

        if (currentItem == null)
            return;

        if (playlist.size() == 1) {
            showMessage("No more in the playlist!");
            return;
        }

        if (playlistIndex == 0) {
            showMessage("No more in the playlist!");
            return;
        }


        try {
            int itemIndex = indexOfItem(currentItem);

            if (itemIndex == -1)
                return;

            playlistIndex = itemIndex;

            if (playlistIndex - 1 >= 0 && (playlistIndex - 1) < playlist.size()) {
                if (playlist.get(playlistIndex - 1) != null) {
                    stopPlayer();
                    playlistIndex = playlistIndex - 1;
                    playCurrent(0);
                }
            }
        } catch (Exception ex) {
            showMessage("An error occurred while iterating to previous item");
        }
    }

    /**
     * Logs play_first_event immediately, then queues the 5 s and 30 s events. Clearing earlier
     * ones first means that a restart within 30 s counts only the newest start.
     */
    public void scheduleEventTimers() {
        Bundle playFeedback = new Bundle();
        playFeedback.putString("play_metadata", getPlayMetadata());
        playFeedback.putString("is_rewind", isLiveStream() ? "true" : "false");
        App.getAnalytics().logEvent("play_first_event", playFeedback);

        if (eventHandler != null) {
            // Schedule the 5 and 30 second play events
            eventHandler.removeCallbacks(fiveSecondRunnable);
            eventHandler.removeCallbacks(thirtySecondRunnable);

            eventHandler.postDelayed(fiveSecondRunnable, 5 * 1000);
            eventHandler.postDelayed(thirtySecondRunnable, 30 * 1000);
        }
    }

    /**
     * Every call discards the previous player and builds a new one, so each URL starts on a fresh
     * player. The received-bytes baseline and the analytics timers restart here as well.
     * A retry still queued from an earlier failure is dropped once the new player is prepared.
     */
    protected void prepareAndPlay(String mediaUrl) {
        // Stop and release come first, so the previous player's audio focus, listener and progress
        // thread are gone before a new player exists.
        stopPlayer();
        releasePlayer();
        if (getPlayer() == null) {
            ReminderUtils.log(logTag, "Player Created!");
            initializePlayer();
        }
        ReminderUtils.log(logTag, "prepareThenPlay");
        seekPending = false;
        ReminderUtils.log(logTag, "Preparing " + mediaUrl);


        // Baseline for the per-session received-bytes figure in broadcastPlaybackUpdate.
        App.setCurrentTotalRx(TrafficStats.getUidRxBytes(getBaseContext().getApplicationInfo().uid));
        status = "Connecting..";

        // Not paused
        playWhenReady = false;

        // Handle AudioFocus
        getPlayer().setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.DEFAULT);
        // With play-when-ready on, playback begins as soon as prepare has buffered enough; audio
        // focus is requested alongside.
        getPlayer().setPlayWhenReady(true);
        requestAudioFocus();

        startProgressThread();

        seekPending = false;

        // Build the media source
        com.google.android.exoplayer2.source.MediaSource mediaSource = buildMediaSource(mediaUrl);

        // Preparation is asynchronous; its result arrives later through onPlayerStateChanged as
        // buffering, ready or an error.
        getPlayer().prepare(mediaSource);

        ReminderUtils.log(logTag, "After Prepeare");
        bufferStartTime = System.currentTimeMillis();
        ReminderUtils.log(logTag, "Buffering.." + mediaUrl);

        // Not paused
        playWhenReady = false;

        scheduleEventTimers();

        mainHandler.removeCallbacks(retryRunnable);

    }

    /**
     * Does nothing after releaseResources, which clears audioManager.
     */
    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Returns the same resource for both stream types.
     */
    private int getPlayIcon() {
        int icon = 2131231380;
        if (isLiveStream()) {
            icon = 2131231380;
        }

        return icon;
    }

    /**
     * A live stream shows its own stop image. For other items isPlaying is also true while paused,
     * so the paused flag picks the play resource when paused and a pause resource while playing.
     */
    private int getPauseIcon() {
        int icon;

        if (isLiveStream()) {
            icon = 2131231397;
        } else {
            icon = playWhenReady ? 2131231380 : 2131231376;
        }

        return icon;
    }

    /**
     * Every client gets the same root id. onLoadChildren always answers with an empty list, so
     * browsing clients can connect but find no items.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(String parentMediaId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /**
     * Unlike stopPlayer, this discards the player. Afterwards getPlayer() is null, so the
     * rewind-ready flag is set false; a PlayBackStopped event is posted and the progress thread is
     * stopped and joined.
     */
    public void releasePlayer() {
        if (getPlayer() != null) {
            getPlayer().release();
            getPlayer().removeListener(this);
            setPlayer(null);
            progressStopped = true;

            App.setRewindReady(isPlaying());

            App.getEventBus().post(new BusEvent(EventType.PlayBackStopped));
            stopProgressThread();
        }
    }

    /**
     * Builds everything later calls assume: the bitmap cache, retry policy, handlers, managers,
     * PendingIntents and media session. It must finish before playCurrent or updateNotification
     * run.
     */
    public void onCreate() {

        super.onCreate();


        ReminderUtils.log(logTag, "Playback service created");

        // From API 31 a mutability flag is mandatory, and here only FLAG_IMMUTABLE is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        // Init Bitmap Cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Retry Policy
        retryPolicy = Backo.builder()
                .base(TimeUnit.SECONDS, 1L)
                .cap(TimeUnit.SECONDS, 10L)
                .jitter(1)
                .factor(2).build();

        // Init Handlers
        mainHandler = new Handler();
        // Both handlers bind to the looper of the thread running onCreate, so retries and
        // analytics timers run there.
        eventHandler = new Handler();

        // Bind Notification Manager
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        audioManager = (AudioManager) PlaybackService.this.getSystemService(Context.AUDIO_SERVICE);

        Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
        homeIntent.setAction(Intent.ACTION_VIEW);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking a new copy.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, homeIntent, pendingIntentFlags);

        Intent killIntentRequest = new Intent(getApplicationContext(), NortaRoService.class)
                .setAction("com.nortaro.KILL");
        // These service intents differ only in action, which keeps their PendingIntents separate
        // despite the shared request code 0.
        killIntent = PendingIntent.getService(getApplicationContext(), 0, killIntentRequest, pendingIntentFlags);

        Intent fwdIntentRequest = new Intent(getApplicationContext(), NortaRoService.class)
                .setAction("com.nortaro.PLAYBACK_FWD");
        forwardIntent = PendingIntent.getService(getApplicationContext(), 0, fwdIntentRequest, pendingIntentFlags);


        Intent rewindIntentRequest = new Intent(getApplicationContext(), NortaRoService.class)
                .setAction("com.nortaro.PLAYBACK_REW");
        rewindIntent = PendingIntent.getService(getApplicationContext(), 0, rewindIntentRequest, pendingIntentFlags);


        try {
            // Creates the media session early, so its token is published before any client binds.
            updateMediaSession(App.getProgramInfoText(), App.getAppName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Network Utils
        try {
            uid = getPackageManager().getApplicationInfo(getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the session only once, wiring mediaSessionCallback and publishing its token. Each
     * call then sets flags, playback state and metadata and marks it active. The state is playing
     * while isPlaying holds and stopped otherwise, always at position 0.
     */
    private void updateMediaSession(String title, String subtitle) throws Exception {
        // Handle Meida Session/Playstate
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(this, "PeacePlayerService");
            mediaSession.setCallback(mediaSessionCallback);

            if (mediaSession != null) {
                this.setSessionToken(mediaSession.getSessionToken());
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 99 /*request code*/,
                    intent, pendingIntentFlags);

            mediaSession.setSessionActivity(pi);
        }
        // The artwork bitmap is decoded again on every call.
        Bitmap bmap = BitmapFactory.decodeResource(getResources(), 2131231474);

        PlaybackStateCompat.Builder pb = new PlaybackStateCompat
                .Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY);
        int playBackStatus = PlaybackStateCompat.STATE_STOPPED;

        if (isPlaying()) {
            playBackStatus = PlaybackStateCompat.STATE_PLAYING;
        }
        PlaybackStateCompat mTempPlaybackState = pb.setState(playBackStatus, 0, 2, SystemClock.elapsedRealtime()).build();

        if (mediaSession != null) {
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
            mediaSession.setPlaybackState(mTempPlaybackState);
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmap)
                    .build());

            mediaSession.setActive(true);
        }
    }

    /**
     * Non-live items only. The paused flag decides, so an item not paused by the user pauses and a
     * paused one resumes.
     */
    public void togglePlayPause() {
        if (isLiveStream() == false) {
            if (playWhenReady) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    public void resumePlayback() {
        if (isLiveStream() == false && getPlayer() != null) {
            getPlayer().setPlayWhenReady(true);
            this.playWhenReady = false;
            refreshNotification();

            EventBus.getDefault().post(new BusEvent(EventType.onRewindUpdate));
        }
    }

    /**
     * The target is clamped into [0, duration]: -500 becomes 0, and 90,000 on a 60,000 ms item
     * becomes 60,000.
     */
    public void seekTo(int duration) {
        if (isLiveStream() == false && isPlaying()) {
            duration = Math.max(0, duration);
            getPlayer().seekTo(Math.min(duration, getPlayer().getDuration()));
        }
    }

    /**
     * Ignored when no player exists; the value is not kept for the next player.
     */
    public void setVolume(float nVolume) {
        if (getPlayer() == null)
            return;

        getPlayer().setVolume(nVolume);
    }

    /**
     * The order is: analytics timers and a queued retry cancelled, player stopped and released
     * (which also stops the progress thread), notification refreshed, state posted, then
     * foreground ended.
     */
    public void stopAndReleasePlayback() {
        ReminderUtils.log(logTag, "stopAndReleasePlayback");
        if (eventHandler != null) {
            eventHandler.removeCallbacks(fiveSecondRunnable);
            eventHandler.removeCallbacks(thirtySecondRunnable);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(retryRunnable);
        }

        stopPlayer();

        releasePlayer();

        bufferStartTime = 0;
        App.setCurrentPlaybackItem((PostExtra) null);

        status = "Ready";
        refreshNotification();

        Intent updateIntent = new Intent("com.nortaro.PLAYBACK_UPDATE");
        updateIntent.putExtra("com.nortaro.IS_PLAYING", isPlaying());
        updateIntent.putExtra("com.nortaro.IS_PAUSED", playWhenReady);

        // Sticky, so a screen that subscribes later still sees that playback stopped. isPlaying is
        // false here because releasePlayer cleared the player.
        App.getEventBus().postSticky(new BusEvent(EventType.PlaybackState, updateIntent));

        stopForegroundService();

    }

    /**
     * Keeps the player instance so it can be prepared again. Audio focus is given up only when a
     * player existed.
     */
    public void stopPlayer() {
        if (getPlayer() != null) {
            getPlayer().stop();
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        }
    }

    /**
     * Called last by stopAndReleasePlayback.
     */
    protected abstract void stopForegroundService();

    /**
     * Reads the static stream type directly. For a non-live stream with no current item the
     * notification is left unchanged.
     */
    public void refreshNotification() {
        if (streamType == StreamType.LiveStream) {
            updateNotification(App.getProgramInfoText(), App.getAppName(), this.status);
        } else if (currentItem != null) {
            updateNotification(currentItem.title, currentItem.artist, this.status);
        }
    }

    /**
     * The first call after the builder is dropped creates it and promotes the service with
     * notification id 1; later calls notify the same id and replace it. New RemoteViews are built
     * each time, and album fills the status line.
     */
    public void updateNotification(String title, String artist, String album) {
        ReminderUtils.log(logTag, "updateNotification");
        RemoteViews updateRemoteViews = new RemoteViews(getPackageName(), 2131492982);
        RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), 2131492979);

        boolean setupForegroundService = false;
        if (notificationBuilder == null) {
            notificationBuilder = createNotificationBuilder(App.getProgramInfoText(), App.getAppName(), this.status);
            setupForegroundService = true;
        }

        notificationBuilder.setCustomContentView(updateRemoteViews);
        notificationBuilder.setCustomBigContentView(notificationLayoutExpanded);
        // Ongoing, and so not dismissable, only while the player is ready or buffering.
        notificationBuilder.setOngoing(isPlaying());

        updateRemoteViews(updateRemoteViews, title, artist, album);
        updateRemoteViews(notificationLayoutExpanded, title, artist, album);

        // Update Media Session / Playback State
        try {
            updateMediaSession(title, artist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        currentNotification = notificationBuilder.build();

        // Setup As Foreground Service
        if (setupForegroundService) {
            startForegroundService(1, currentNotification);
        } else if (notificationManager != null) {
            notificationManager.notify(1, currentNotification);
        }

        ReminderUtils.log(logTag, "Notified --" + title);
    }

    /**
     * Subclasses promote the service with this notification; updateNotification calls it only when
     * it has just created the builder.
     */
    protected abstract void startForegroundService(int notificationId, Notification notification);

    /**
     * Fills one layout and is called for both the compact and expanded views, so they match. A
     * null text argument leaves that view at the layout's default.
     */
    private void updateRemoteViews(RemoteViews updateRemoteViews, String title, String artist, String album) {
        int imgSmall;
        if (isLiveStream()) {
            imgSmall = 2131623936;
        } else {
            imgSmall = 2131231475;
        }

        updateRemoteViews.setImageViewResource(R.id.container_large, imgSmall);
        if (title != null) {
            updateRemoteViews.setTextViewText(R.id.station_title, title.trim());
        }
        if (album != null) {
            updateRemoteViews.setTextViewText(R.id.track_counter, album.trim());
        }
        if (artist != null) {
            updateRemoteViews.setTextViewText(R.id.average_bitrate, artist.trim());
        }

        updateRemoteViews.setImageViewBitmap(R.id.stop_service_button, drawableToBitmap(this, 2131231171));
        updateRemoteViews.setOnClickPendingIntent(R.id.stop_service_button, killIntent);

        updateRemoteViews.setOnClickPendingIntent(R.id.rew_bnt, rewindIntent);
        updateRemoteViews.setOnClickPendingIntent(R.id.fw_bnt, forwardIntent);

        updateRemoteViews.setImageViewBitmap(R.id.fw_bnt, drawableToBitmap(this, 2131231392));
        updateRemoteViews.setImageViewBitmap(R.id.rew_bnt, drawableToBitmap(this, 2131231393));

        // This branch also covers a paused non-live item, since a paused player still counts as
        // playing; getPauseIcon and getStopPauseIntent then choose the image and the action.
        if (isPlaying()) {
            updateRemoteViews.setImageViewBitmap(R.id.play_pause, drawableToBitmap(this, getPauseIcon()));

            if (isLiveStream()) {
                updateRemoteViews.setContentDescription(R.id.play_pause, "Stop");
            } else {
                updateRemoteViews.setContentDescription(R.id.play_pause, "Pause");
            }
            updateRemoteViews.setOnClickPendingIntent(R.id.play_pause, getStopPauseIntent());
        } else {
            updateRemoteViews.setImageViewBitmap(R.id.play_pause, drawableToBitmap(this, getPlayIcon()));
            updateRemoteViews.setContentDescription(R.id.play_pause, "Play");
            updateRemoteViews.setOnClickPendingIntent(R.id.play_pause, getPlayPendingIntent());
        }

        // Rewind and forward buttons are hidden for the live stream and shown for playlist items.
        if (isLiveStream()) {
            updateRemoteViews.setViewVisibility(R.id.rew_bnt, View.GONE);
            updateRemoteViews.setViewVisibility(R.id.fw_bnt, View.GONE);
        } else {
            updateRemoteViews.setViewVisibility(R.id.rew_bnt, View.VISIBLE);
            updateRemoteViews.setViewVisibility(R.id.fw_bnt, View.VISIBLE);
        }
    }
}
