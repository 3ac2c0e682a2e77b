// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlayerFactory (library not
// served): builds the stand-in SimpleExoPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Listener callbacks of the returned player arrive on the calling thread's looper, or on the
     * main looper when the calling thread has none.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(renderersFactory, trackSelector, loadControl);
    }
}
