// Stand-in for com.github.piasy.rxandroidaudio.PlayConfig (RxAndroidAudio 1.7.0), which is not served here.
package com.github.piasy.rxandroidaudio;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;

/**
 * Only file and resource sources exist here, and the builder sets nothing but the stream type. The
 * library's config also takes URL and URI sources and looping and volume settings.
 */
public class PlayConfig {
    static final int TYPE_FILE = 1;
    static final int TYPE_RES = 2;

    final int mType;
    final Context mContext;
    final int mAudioResource;
    final File mAudioFile;
    final int mStreamType;

    private PlayConfig(Builder builder) {
        mType = builder.mType;
        mContext = builder.mContext;
        mAudioResource = builder.mAudioResource;
        mAudioFile = builder.mAudioFile;
        mStreamType = builder.mStreamType;
    }

    public static Builder file(File file) {
        Builder builder = new Builder();
        builder.mAudioFile = file;
        builder.mType = TYPE_FILE;
        return builder;
    }

    public static Builder res(Context context, int audioResource) {
        Builder builder = new Builder();
        builder.mContext = context;
        builder.mAudioResource = audioResource;
        builder.mType = TYPE_RES;
        return builder;
    }

    boolean isArgumentValid() {
        switch (mType) {
            case TYPE_FILE:
                return mAudioFile != null && mAudioFile.exists();
            case TYPE_RES:
                return mAudioResource > 0 && mContext != null;
            default:
                return false;
        }
    }

    public static class Builder {
        int mType;
        Context mContext;
        int mAudioResource;
        File mAudioFile;
        int mStreamType = AudioManager.STREAM_MUSIC;

        public Builder streamType(int streamType) {
            mStreamType = streamType;
            return this;
        }

        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
