// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
// (library not served): estimates the bandwidth from the bytes and the time of the transfers it
// is told about.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;
    private long totalElapsedTimeMs;
    private long totalBytesTransferred;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streamCount == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime();
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        sampleBytesTransferred += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (streamCount == 0) {
            return;
        }
        long nowMs = SystemClock.elapsedRealtime();
        totalElapsedTimeMs += nowMs - sampleStartTimeMs;
        totalBytesTransferred += sampleBytesTransferred;
        if (totalElapsedTimeMs > 0) {
            bitrateEstimate = totalBytesTransferred * 8000 / totalElapsedTimeMs;
        }
        if (--streamCount > 0) {
            sampleStartTimeMs = nowMs;
        }
        sampleBytesTransferred = 0;
    }
}
