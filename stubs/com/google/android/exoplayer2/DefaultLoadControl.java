// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.DefaultLoadControl (library not
// served): ExoPlayer's default buffer durations.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_MIN_BUFFER_MS = 15000;

    public static final int DEFAULT_MAX_BUFFER_MS = 50000;

    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;

    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    private final DefaultAllocator allocator;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
        this.maxBufferUs = DEFAULT_MAX_BUFFER_MS * 1000L;
        this.bufferForPlaybackUs = DEFAULT_BUFFER_FOR_PLAYBACK_MS * 1000L;
        this.bufferForPlaybackAfterRebufferUs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS * 1000L;
    }

    @Override
    public DefaultAllocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        return bufferedDurationUs < maxBufferUs;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long minBufferUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        return bufferedDurationUs >= (long) (minBufferUs / playbackSpeed);
    }
}
