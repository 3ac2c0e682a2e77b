// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.audio.AudioAttributes (library not
// served): the attributes handed to SimpleExoPlayer.setAudioAttributes.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;

public final class AudioAttributes {

    public static final AudioAttributes DEFAULT = new Builder().build();

    public static final class Builder {

        private int contentType = C.CONTENT_TYPE_UNKNOWN;
        private int flags = 0;
        private int usage = C.USAGE_MEDIA;

        public AudioAttributes build() {
            return new AudioAttributes(contentType, flags, usage);
        }
    }

    public final int contentType;

    public final int flags;

    public final int usage;

    private AudioAttributes(int contentType, int flags, int usage) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
    }
}
