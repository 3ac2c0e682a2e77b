// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.TransferListener (library
// not served): told by a data source about the bytes it moves.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
