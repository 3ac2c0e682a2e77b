// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.C (library not served): the constants
// the stand-in player and its data sources use.
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int LENGTH_UNSET = -1;

    public static final int RESULT_END_OF_INPUT = -1;

    public static final int AUDIO_SESSION_ID_UNSET = 0;

    private C() {
    }
}
