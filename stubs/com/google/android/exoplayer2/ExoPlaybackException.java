// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlaybackException (library not
// served): the error handed to Player.EventListener.onPlayerError, wrapping what failed the load.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /**
     * Sets no type, unlike the library's exception, which records whether the source, a renderer
     * or something unexpected failed.
     */
    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
