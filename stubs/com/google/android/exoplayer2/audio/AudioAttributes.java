// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.audio.AudioAttributes (library not
// served): the attributes handed to SimpleExoPlayer.setAudioAttributes, which renders no sound.
package com.google.android.exoplayer2.audio;

/**
 * Holds no content type, flags or usage, unlike the library's attributes.
 */
public final class AudioAttributes {

    public static final AudioAttributes DEFAULT = new AudioAttributes();

    private AudioAttributes() {
    }
}
