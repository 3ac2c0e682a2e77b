// Stand-in for com.github.piasy.rxandroidaudio.RxAmplitude (RxAndroidAudio, RxJava 2), which is not served here:
// ticks four times a second with the recorder's loudness since the last tick as a level from 0 to 7.
package com.github.piasy.rxandroidaudio;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public final class RxAmplitude {

    private RxAmplitude() {
    }

    public static Observable<Integer> from(AudioRecorder audioRecorder) {
        // the amplitude is at most 32767: its top three bits are the level
        return Observable.interval(250, TimeUnit.MILLISECONDS).map(tick -> audioRecorder.getMaxAmplitude() >> 12);
    }
}
