// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.LoadControl (library not served): the
// two decisions the stand-in player asks of it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public interface LoadControl {

    DefaultAllocator getAllocator();

    boolean shouldContinueLoading(long bufferedDurationUs);

    boolean shouldStartPlayback(long bufferedDurationUs);
}
