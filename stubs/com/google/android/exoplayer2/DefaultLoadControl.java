// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.DefaultLoadControl (library not
// served): playback starts once a second of audio is buffered, and the player reads at most half
// a minute ahead of the playhead.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {

    private static final long START_AFTER_US = 1000 * 1000L;

    private static final long READ_AHEAD_US = 30 * 1000 * 1000L;

    private final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }

    @Override
    public DefaultAllocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs) {
        // Loading goes on whenever the buffer is under the cap, with no low mark; the library's
        // control stops at its maximum buffer and resumes only below its minimum.
        return bufferedDurationUs < READ_AHEAD_US;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs) {
        return bufferedDurationUs >= START_AFTER_US;
    }
}
