// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.TrackSelector (library
// not served). The stand-in player plays the one audio stream of a progressive file.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
