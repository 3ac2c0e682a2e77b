// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlaybackException (library not
// served): the error handed to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;

    public static final int TYPE_RENDERER = 1;

    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }

    public RuntimeException getUnexpectedException() {
        if (type != TYPE_UNEXPECTED) {
            throw new IllegalStateException();
        }
        return (RuntimeException) getCause();
    }
}
