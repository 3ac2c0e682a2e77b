// Stand-in for com.github.piasy.rxandroidaudio.RxAmplitude (RxAndroidAudio 1.7.0, RxJava 2), which is not served here.
// Polls AudioRecorder.getMaxAmplitude every 200 ms and emits it as a level from 0 to 8.
package com.github.piasy.rxandroidaudio;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public final class RxAmplitude {
    static final int AMPLITUDE_MAX_LEVEL = 8;
    private static final int DEFAULT_AMPLITUDE_INTERVAL = 200;
    private static final int AMPLITUDE_MAX_VALUE = 32767;

    private RxAmplitude() {
    }

    public static Observable<Integer> from(final AudioRecorder audioRecorder) {
        return Observable.interval(DEFAULT_AMPLITUDE_INTERVAL, TimeUnit.MILLISECONDS)
                .map(ignore -> {
                    int amplitude;
                    try {
                        amplitude = audioRecorder.getMaxAmplitude();
                    } catch (RuntimeException e) {
                        amplitude = 0;
                    }
                    return amplitude * AMPLITUDE_MAX_LEVEL / AMPLITUDE_MAX_VALUE;
                });
    }
}
