// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSourceEventListener
// (library not served). The app passes none, so no events are declared.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
