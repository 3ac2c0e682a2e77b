// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.DefaultTrackSelector
// (library not served). The stand-in player has a single track, so nothing is selected.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector() {
    }
}
