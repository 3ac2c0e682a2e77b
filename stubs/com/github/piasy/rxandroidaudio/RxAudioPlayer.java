// Stand-in for com.github.piasy.rxandroidaudio.RxAudioPlayer (RxAndroidAudio 1.7.0, RxJava 2), which is not served here.
// Plays with android.media.MediaPlayer: emits true once playback starts and completes when it ends.
package com.github.piasy.rxandroidaudio;

import android.media.MediaPlayer;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class RxAudioPlayer {
    private static final String TAG = "RxAudioPlayer";
    private static final RxAudioPlayer INSTANCE = new RxAudioPlayer();

    private MediaPlayer mPlayer;

    private RxAudioPlayer() {
    }

    public static RxAudioPlayer getInstance() {
        return INSTANCE;
    }

    public Observable<Boolean> play(final PlayConfig config) {
        if (!config.isArgumentValid()) {
            return Observable.error(new IllegalArgumentException(""));
        }
        return Observable.create(emitter -> {
            MediaPlayer player = create(config);
            setMediaPlayerListener(player, emitter);
            // Only the stream type is taken from the config. The library's player also sets volume
            // and looping here, so every play in this stub runs once at the player's default
            // volume.
            player.setAudioStreamType(config.mStreamType);
            if (config.mType == PlayConfig.TYPE_FILE) {
                player.prepare();
            }
            player.start();

            synchronized (RxAudioPlayer.this) {
                mPlayer = player;
            }
            emitter.onNext(true);
        });
    }

    private MediaPlayer create(PlayConfig config) throws IOException {
        stopPlay();

        switch (config.mType) {
            case PlayConfig.TYPE_FILE:
                Log.d(TAG, "MediaPlayer to start play file: " + config.mAudioFile.getName());
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(config.mAudioFile.getAbsolutePath());
                return player;
            case PlayConfig.TYPE_RES:
                Log.d(TAG, "MediaPlayer to start play: " + config.mAudioResource);
                // MediaPlayer.create returns an already prepared player, or null if it fails.
                MediaPlayer resPlayer = MediaPlayer.create(config.mContext, config.mAudioResource);
                if (resPlayer == null) {
                    throw new IOException("Cannot play resource " + config.mAudioResource);
                }
                return resPlayer;
            default:
                throw new IllegalArgumentException("Unknown type: " + config.mType);
        }
    }

    private void setMediaPlayerListener(final MediaPlayer player, final ObservableEmitter<Boolean> emitter) {
        player.setOnCompletionListener(mp -> {
            Log.d(TAG, "OnCompletionListener::onCompletion");
            // Let the player settle before releasing it, as the library does.
            Observable.timer(50, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                stopPlay();
                emitter.onComplete();
            }, emitter::onError);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.d(TAG, "OnErrorListener::onError" + what + ", " + extra);
            emitter.onError(new Throwable("Player error: " + what + ", " + extra));
            stopPlay();
            return true;
        });
    }

    public synchronized boolean stopPlay() {
        if (mPlayer == null) {
            return false;
        }
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        try {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
        } catch (IllegalStateException e) {
            Log.w(TAG, "stopPlay fail, IllegalStateException: " + e.getMessage());
        }
        mPlayer = null;
        return true;
    }
}
