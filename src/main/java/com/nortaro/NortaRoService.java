/*
 * Runs audio playback as an Android service on top of PlaybackService. Intents from the app and
 * the notification arrive in onStartCommand and are mapped onto the inherited playback calls,
 * while player, audio-focus and headphone-unplug callbacks adjust or stop playback. The playlist,
 * index, resume position, volume and buffered percentage are fields shared with the base class:
 * they are written here and read by its play and seek code. The noisy receiver registered in
 * onCreate stays registered until onDestroy unregisters it.
 */
package com.nortaro;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.PostExtra;
import com.nortaro.models.StreamType;
import com.nortaro.utils.PlaybackService;
import com.nortaro.utils.ReminderUtils;

import java.util.ArrayList;

/**
 * The playback service the app starts: live stream and the rewind playlist.
 * <p>
 * Actions: com.nortaro.PLAY (int extra com.nortaro.StreamType, default live; for an on-demand
 * start also the ParcelableArrayList extra com.nortaro.PLAYLIST of PostExtra, the int extra
 * com.nortaro.PLAYLIST_INDEX and the long extra com.nortaro.POSITION in ms), PLAY_PAUSE,
 * STOP_PLAYBACK, KILL, PLAYBACK_FWD, PLAYBACK_REW and PLAYBACK_ON_SEEK (int extra
 * com.nortaro.SEEK_TO in ms). An intent with no action replays the current item with the type in
 * com.nortaro.StreamType.
 */
public class NortaRoService extends PlaybackService {
    private static final String logTag = NortaRoService.class.getSimpleName();

    /**
     * Headphones unplugged: handed to the media session callback, which stops playback.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unplug broadcasts that arrive while nothing plays are dropped, so they never reach
            // the session callback.
            if (isPlaying()) {
                mediaSessionCallback.onMediaButtonEvent(intent);
            }
        }
    };

    /**
     * True only when the base reports playing and the current type is the live stream; a paused
     * live stream or any on-demand item gives false.
     */
    public static boolean isLiveStreamPlaying() {
        return isPlaying() && getStreamType() == StreamType.LiveStream;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps
        // from sending to the receiver, while the system's noisy broadcast still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noisyReceiver, noisyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so nothing is started.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        ReminderUtils.log(logTag, "onStartCommand " + action);

        if (action == null) {
            // Play button of the notification for an item: start the current item again
            if (intent.hasExtra("com.nortaro.StreamType")) {
                setStreamTypeFromId(intent.getIntExtra("com.nortaro.StreamType", StreamType.LiveStream.getCode()));
                playCurrent(0);
            }
            return START_NOT_STICKY;
        }

        switch (action) {
            case "com.nortaro.PLAY":
                setStreamTypeFromId(intent.getIntExtra("com.nortaro.StreamType", StreamType.LiveStream.getCode()));

                // The list is taken only for on-demand types; for the live stream, or when the
                // extra is absent, the previous playlist and index stay.
                ArrayList<PostExtra> items = intent.getParcelableArrayListExtra("com.nortaro.PLAYLIST");
                if (items != null && !isLiveStream()) {
                    playlist = items;
                    // The index is clamped into the list. With 5 items, 7 becomes min(7, 4) = 4
                    // and -2 becomes 0; an empty list gives max(0, -1) = 0.
                    playlistIndex = Math.max(0, Math.min(intent.getIntExtra("com.nortaro.PLAYLIST_INDEX", 0), items.size() - 1));
                }
                long startPosition = intent.getLongExtra("com.nortaro.POSITION", 0);

                playCurrent(0);

                // prepareAndPlay clears the pending seek, so the start position is set after it;
                // the seek happens once the player is ready
                if (!isLiveStream() && startPosition > 0) {
                    resumePosition = startPosition;
                    seekPending = true;
                }
                break;
            case "com.nortaro.PLAY_PAUSE":
                togglePlayPause();
                break;
            case "com.nortaro.STOP_PLAYBACK":
                stopAndReleasePlayback();
                break;
            // Teardown runs in order: playback first, then the foreground notification and the
            // remaining resources, and the TerminatingService event is posted before stopSelf.
            case "com.nortaro.KILL":
                stopAndReleasePlayback();
                // the player notification goes with the service
                stopForeground(true);
                releaseResources();
                // released above; onDestroy must not release it again
                mediaSession = null;
                App.getEventBus().post(new BusEvent(EventType.TerminatingService));
                stopSelf();
                break;
            case "com.nortaro.PLAYBACK_FWD":
                skipToNext();
                break;
            case "com.nortaro.PLAYBACK_REW":
                skipToPrevious();
                break;
            case "com.nortaro.PLAYBACK_ON_SEEK":
                // The seek target arrives as an int of milliseconds and defaults to 0, the item's
                // start.
                seekTo(intent.getIntExtra("com.nortaro.SEEK_TO", 0));
                break;
        }

        // Unknown actions fall through the switch; every path returns START_NOT_STICKY, so the
        // system does not recreate a killed service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ReminderUtils.log(logTag, "Playback service destroyed");
        unregisterReceiver(noisyReceiver);
        // A retry still queued on the main handler would otherwise run against the player released
        // below.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(retryRunnable);
        }
        stopPlayer();
        releasePlayer();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void showMessage(String message) {
        // The message goes out as a ShowToast event on the app bus, for the UI side to show.
        App.getEventBus().post(new BusEvent(EventType.ShowToast, message));
    }

    @Override
    protected void stopForegroundService() {
        // The notification stays; swiping it away sends KILL
        stopForeground(false);
    }

    @Override
    protected void startForegroundService(int notificationId, Notification notification) {
        // From Android 10 the foreground start also declares the media-playback type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        ReminderUtils.log(logTag, "onAudioFocusChange " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                stopAndReleasePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Only on-demand items pause; the live stream keeps going
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking stores 0.2 in volume before applying it, and AUDIOFOCUS_GAIN puts back
                // 1; other focus codes are ignored.
                volume = 0.2f;
                setVolume(volume);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                volume = 1f;
                setVolume(volume);
                break;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (getPlayer() != null) {
            // ExoPlayer reports the percentage from 0 to 100. It is cached whenever loading starts
            // or stops, and left unchanged when no player exists.
            bufferedPercent = getPlayer().getBufferedPercentage();
        }
    }

    /**
     * Failed connections and reads are retried with the retry policy's delays; the fifth failure
     * reports com.nortaro.ERROR and stops.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        ReminderUtils.log(logTag, "onPlayerError " + error.getMessage());
        // Every error, whatever its type, goes to the same retry scheduling.
        scheduleRetry();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        ReminderUtils.log(logTag, "onPositionDiscontinuity " + reason);
    }

    @Override
    public void onSeekProcessed() {
        ReminderUtils.log(logTag, "onSeekProcessed");
    }
}
