// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.TransferListener (library
// not served): the type PlaybackService hands the data-source factories. Nothing in the app reads
// what it would measure, so nothing is reported to it.
package com.google.android.exoplayer2.upstream;

/**
 * Has none of ExoPlayer's callbacks.
 */
public interface TransferListener<S> {
}
