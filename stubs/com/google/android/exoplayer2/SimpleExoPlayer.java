// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.SimpleExoPlayer (library not served):
// a player that reads the media through its source's data source on a background thread and
// renders no sound (a device does that). It reports BUFFERING, then READY once data has arrived,
// ENDED when the playhead reaches the end of a file, and load failures to onPlayerError. The
// playhead runs in real time while playing and never passes the bytes read; bytes become
// milliseconds through the bitrate in the first audio frame header (MPEG-1 Layer III or ADTS AAC,
// what the station serves; 128 kbit/s when none is found), and the duration follows from
// Content-Length. Listener callbacks arrive on the looper the player was created on.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private static final long FALLBACK_BITRATE = 128000;
    private static final int SNIFF_BYTES = 16 * 1024;
    private static final long TICK_MS = 100;

    private static final int[] LAYER3_KBPS = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final LoadControl loadControl;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    // Guarded by this.
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private Load load;
    private long basePositionMs;
    private long baseRealtimeMs;
    private ExoPlaybackException pendingError;
    private final List<Boolean> loadingChanges = new ArrayList<>();

    // What the listeners were last told; touched on the event looper only.
    private int reportedState = STATE_IDLE;
    private boolean reportedPlayWhenReady;
    private boolean reportedLoading;

    /**
     * The renderers factory and track selector are ignored here, unlike the library, which builds
     * its renderers with one and picks tracks with the other.
     */
    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        synchronized (this) {
            cancelLoad();
            basePositionMs = 0;
            baseRealtimeMs = nowMs();
            pendingError = null;
            playbackState = STATE_BUFFERING;
            load = new Load(mediaSource);
            load.start();
        }
        requestReport();
    }

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (this) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            rebase();
            this.playWhenReady = playWhenReady;
        }
        requestReport();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        synchronized (this) {
            long durationMs = durationLocked();
            long target = Math.max(0, positionMs);
            if (durationMs != C.TIME_UNSET) {
                target = Math.min(target, durationMs);
            }
            basePositionMs = target;
            baseRealtimeMs = nowMs();
            if (load != null && playbackState != STATE_IDLE) {
                playbackState = (load.finished || target < bufferedLocked()) ? STATE_READY : STATE_BUFFERING;
            }
        }
        // onSeekProcessed follows in the same run as the discontinuity, whereas the library sends
        // it only after its playback thread has handled the seek.
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                }
                report();
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    @Override
    public void stop() {
        synchronized (this) {
            cancelLoad();
            basePositionMs = 0;
            baseRealtimeMs = nowMs();
            playbackState = STATE_IDLE;
        }
        requestReport();
    }

    @Override
    public void release() {
        synchronized (this) {
            cancelLoad();
            playbackState = STATE_IDLE;
            released = true;
        }
        eventHandler.removeCallbacks(reportRunnable);
    }

    @Override
    public synchronized long getDuration() {
        return durationLocked();
    }

    @Override
    public synchronized long getCurrentPosition() {
        return positionLocked();
    }

    @Override
    public synchronized long getBufferedPosition() {
        long durationMs = durationLocked();
        long bufferedMs = bufferedLocked();
        return durationMs == C.TIME_UNSET ? bufferedMs : Math.min(bufferedMs, durationMs);
    }

    @Override
    public synchronized int getBufferedPercentage() {
        long durationMs = durationLocked();
        if (durationMs == C.TIME_UNSET) {
            return 0;
        }
        return durationMs == 0 ? 100 : (int) Math.min(100, bufferedLocked() * 100 / durationMs);
    }

    /**
     * No audio is rendered, so no session is opened.
     */
    public int getAudioSessionId() {
        return C.AUDIO_SESSION_ID_UNSET;
    }

    /**
     * No audio is rendered, so attributes and volume change nothing.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    public void setVolume(float volume) {
    }

    private static long nowMs() {
        return System.nanoTime() / 1000000L;
    }

    private boolean clockRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void rebase() {
        basePositionMs = positionLocked();
        baseRealtimeMs = nowMs();
    }

    private long positionLocked() {
        long positionMs = basePositionMs;
        if (clockRunning()) {
            positionMs += nowMs() - baseRealtimeMs;
        }
        if (load != null && !load.finished) {
            positionMs = Math.min(positionMs, Math.max(basePositionMs, bufferedLocked()));
        }
        long durationMs = durationLocked();
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        return positionMs;
    }

    private long bytesToMs(long bytes, long bitrate) {
        return bytes * 8000L / bitrate;
    }

    private long bufferedLocked() {
        if (load == null || load.bitrate == 0) {
            return 0;
        }
        return bytesToMs(Math.max(0, load.bytesRead - load.audioStart), load.bitrate);
    }

    private long durationLocked() {
        if (load == null || load.bitrate == 0) {
            return C.TIME_UNSET;
        }
        if (load.finished) {
            return bytesToMs(Math.max(0, load.bytesRead - load.audioStart), load.bitrate);
        }
        if (load.contentLength != C.LENGTH_UNSET) {
            return bytesToMs(Math.max(0, load.contentLength - load.audioStart), load.bitrate);
        }
        return C.TIME_UNSET;
    }

    private void cancelLoad() {
        loadingChanges.clear();
        if (load != null) {
            load.cancel();
            load = null;
        }
    }

    /**
     * Moves the state on from what has been loaded; called by the load's ticker thread.
     */
    private synchronized boolean tick(Load tickLoad) {
        if (load != tickLoad || released) {
            return false;
        }
        if (tickLoad.error != null) {
            pendingError = new ExoPlaybackException(tickLoad.error);
            cancelLoad();
            playbackState = STATE_IDLE;
            eventHandler.post(reportRunnable);
            return false;
        }
        rebase();
        int oldState = playbackState;
        long positionMs = basePositionMs;
        long bufferedMs = bufferedLocked();
        if (playbackState == STATE_BUFFERING) {
            if (tickLoad.finished || (tickLoad.bitrate > 0
                    && loadControl.shouldStartPlayback((bufferedMs - positionMs) * 1000))) {
                playbackState = STATE_READY;
            }
        } else if (playbackState == STATE_READY) {
            if (tickLoad.finished) {
                if (positionMs >= durationLocked()) {
                    playbackState = STATE_ENDED;
                }
            } else if (positionMs >= bufferedMs) {
                playbackState = STATE_BUFFERING;
            }
        }
        if (oldState != playbackState) {
            eventHandler.post(reportRunnable);
        }
        return true;
    }

    private synchronized boolean shouldContinueLoading(Load forLoad) {
        if (load != forLoad || forLoad.bitrate == 0) {
            return true;
        }
        return loadControl.shouldContinueLoading((bufferedLocked() - positionLocked()) * 1000);
    }

    private void requestReport() {
        if (Looper.myLooper() == eventHandler.getLooper()) {
            report();
        } else {
            eventHandler.post(reportRunnable);
        }
    }

    private void deliver(Runnable event) {
        if (Looper.myLooper() == eventHandler.getLooper()) {
            event.run();
        } else {
            eventHandler.post(event);
        }
    }

    /**
     * Tells the listeners what changed since they were last told: loading, an error, then the
     * state. Runs on the event looper.
     */
    private void report() {
        boolean nowPlayWhenReady;
        int nowState;
        List<Boolean> loadingSteps;
        ExoPlaybackException error;
        synchronized (this) {
            if (released) {
                return;
            }
            nowPlayWhenReady = playWhenReady;
            nowState = playbackState;
            loadingSteps = new ArrayList<>(loadingChanges);
            loadingChanges.clear();
            if (load == null) {
                loadingSteps.add(false);
            }
            error = pendingError;
            pendingError = null;
        }
        for (boolean loading : loadingSteps) {
            if (loading != reportedLoading) {
                reportedLoading = loading;
                for (Player.EventListener listener : listeners) {
                    listener.onLoadingChanged(loading);
                }
            }
        }
        if (error != null) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
        if (nowState != reportedState || nowPlayWhenReady != reportedPlayWhenReady) {
            reportedState = nowState;
            reportedPlayWhenReady = nowPlayWhenReady;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(nowPlayWhenReady, nowState);
            }
        }
    }

    /**
     * Returns {bitrate in bit/s, offset of the first audio byte}, or null while more bytes are
     * needed to tell.
     */
    static long[] sniffAudio(byte[] b, int length, boolean endOfInput) {
        boolean undecided = !endOfInput && length < b.length;
        for (int i = 0; i + 6 <= length; i++) {
            if ((b[i] & 0xFF) != 0xFF) {
                continue;
            }
            int b1 = b[i + 1] & 0xFF;
            int b2 = b[i + 2] & 0xFF;
            if ((b1 & 0xF6) == 0xF0) {
                int sampleRateIndex = (b2 >> 2) & 0xF;
                int frameLength = ((b[i + 3] & 0x3) << 11) | ((b[i + 4] & 0xFF) << 3) | ((b[i + 5] & 0xFF) >> 5);
                if (sampleRateIndex < ADTS_SAMPLE_RATES.length && frameLength > 7) {
                    return new long[]{frameLength * 8L * ADTS_SAMPLE_RATES[sampleRateIndex] / 1024, i};
                }
            } else if ((b1 & 0xFE) == 0xFA) {
                // MPEG-1 Layer III
                int bitrateIndex = b2 >> 4;
                if (bitrateIndex > 0 && bitrateIndex < 15 && ((b2 >> 2) & 0x3) != 3) {
                    return new long[]{LAYER3_KBPS[bitrateIndex - 1] * 1000L, i};
                }
            }
        }
        // Input with no header found here is timed at 128 kbit/s from byte 0, whereas the library
        // fails the load with UnrecognizedInputFormatException when no extractor recognises the
        // data.
        return undecided ? null : new long[]{FALLBACK_BITRATE, 0};
    }

    /**
     * One loading of a media source: a thread reading the bytes and a thread ticking the state.
     */
    private final class Load implements Runnable {

        final MediaSource mediaSource;
        final Thread loader;
        final Thread ticker;
        volatile boolean canceled;
        volatile DataSource dataSource;

        // Guarded by SimpleExoPlayer.this.
        long contentLength = C.LENGTH_UNSET;
        long bytesRead;
        long audioStart;
        long bitrate;
        boolean finished;
        Exception error;
        boolean loading;

        Load(MediaSource mediaSource) {
            this.mediaSource = mediaSource;
            this.loader = new Thread(this, "ExoPlayer:Loader");
            this.ticker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!canceled && tick(Load.this)) {
                            Thread.sleep(TICK_MS);
                        }
                    } catch (InterruptedException e) {
                        // canceled
                    }
                }
            }, "ExoPlayer:Playback");
            loader.setDaemon(true);
            ticker.setDaemon(true);
        }

        void start() {
            loader.start();
            ticker.start();
        }

        void cancel() {
            canceled = true;
            loader.interrupt();
            ticker.interrupt();
            closeQuietly();
        }

        /**
         * Queues a loading change for the listeners when this is still the player's load.
         */
        private void setLoading(boolean loading) {
            synchronized (SimpleExoPlayer.this) {
                if (this.loading == loading) {
                    return;
                }
                this.loading = loading;
                if (load != this) {
                    return;
                }
                loadingChanges.add(loading);
            }
            eventHandler.post(reportRunnable);
        }

        private void closeQuietly() {
            DataSource source = dataSource;
            dataSource = null;
            if (source != null) {
                try {
                    source.close();
                } catch (IOException | RuntimeException e) {
                    // closing anyway
                }
            }
        }

        @Override
        public void run() {
            byte[] head = new byte[SNIFF_BYTES];
            int headLength = 0;
            try {
                DataSource source = mediaSource.createDataSource();
                dataSource = source;
                if (canceled) {
                    return;
                }
                long length = source.open(new DataSpec(mediaSource.getUri()));
                synchronized (SimpleExoPlayer.this) {
                    contentLength = length;
                }
                byte[] buffer = new byte[Math.max(4096, Math.min(loadControl.getAllocator().getIndividualAllocationLength(), 65536))];
                while (!canceled) {
                    if (!shouldContinueLoading(this)) {
                        setLoading(false);
                        Thread.sleep(TICK_MS);
                        continue;
                    }
                    setLoading(true);
                    int read = source.read(buffer, 0, buffer.length);
                    if (read == C.RESULT_END_OF_INPUT) {
                        break;
                    }
                    synchronized (SimpleExoPlayer.this) {
                        if (bitrate == 0) {
                            int copy = Math.min(read, head.length - headLength);
                            System.arraycopy(buffer, 0, head, headLength, copy);
                            headLength += copy;
                            long[] format = sniffAudio(head, headLength, false);
                            if (format != null) {
                                bitrate = Math.max(1, format[0]);
                                audioStart = format[1];
                            }
                        }
                        bytesRead += read;
                    }
                }
                synchronized (SimpleExoPlayer.this) {
                    if (!canceled) {
                        if (bitrate == 0) {
                            long[] format = sniffAudio(head, headLength, true);
                            bitrate = Math.max(1, format[0]);
                            audioStart = Math.min(format[1], bytesRead);
                        }
                        finished = true;
                    }
                }
            } catch (InterruptedException e) {
                // canceled
            } catch (IOException | RuntimeException e) {
                synchronized (SimpleExoPlayer.this) {
                    if (!canceled) {
                        error = e;
                    }
                }
            } finally {
                setLoading(false);
                closeQuietly();
            }
        }
    }
}
