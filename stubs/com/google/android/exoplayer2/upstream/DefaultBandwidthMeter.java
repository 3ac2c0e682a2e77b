// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
// (library not served): the listener PlaybackService hands its data sources; no estimate is read.
package com.google.android.exoplayer2.upstream;

/**
 * Measures nothing, unlike the library's meter, which estimates bandwidth from transfers.
 */
public class DefaultBandwidthMeter implements TransferListener<Object> {
}
