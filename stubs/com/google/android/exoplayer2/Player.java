// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.Player (library not served): the
// state constants, the listener callbacks the stand-in player raises and the calls made on it.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;

    int STATE_BUFFERING = 2;

    int STATE_READY = 3;

    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * Callbacks arrive on the looper the player was created on.
     */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onSeekProcessed();
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    int getBufferedPercentage();
}
