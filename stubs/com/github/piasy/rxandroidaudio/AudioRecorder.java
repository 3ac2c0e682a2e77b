// Stand-in for com.github.piasy.rxandroidaudio.AudioRecorder (RxAndroidAudio), which is not served here:
// one android.media.MediaRecorder at a time, prepared into a file, started and stopped.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder {
    /** Handed to the OnErrorListener when the recorder refuses to prepare or to start. */
    private static final int RECORDER_FAILED = 1;

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private OnErrorListener errorListener;
    private MediaRecorder recorder;
    /** When the take started; 0 while not recording. */
    private long startedAt;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder,
            int sampleRate, int bitRate, File outputFile) {
        stopRecord();
        MediaRecorder next = new MediaRecorder();
        next.setAudioSource(audioSource);
        next.setOutputFormat(outputFormat);
        next.setAudioSamplingRate(sampleRate);
        next.setAudioEncodingBitRate(bitRate);
        next.setAudioEncoder(audioEncoder);
        next.setOutputFile(outputFile.getAbsolutePath());
        try {
            next.prepare();
        } catch (IOException | RuntimeException e) {
            next.release();
            failed();
            return false;
        }
        recorder = next;
        return true;
    }

    public synchronized boolean startRecord() {
        if (recorder == null || startedAt != 0) {
            failed();
            return false;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            failed();
            return false;
        }
        startedAt = System.currentTimeMillis();
        return true;
    }

    /** Ends the take and returns its length in whole seconds, -1 when nothing was recorded. */
    public synchronized int stopRecord() {
        if (recorder == null) {
            return -1;
        }
        int seconds = -1;
        if (startedAt != 0) {
            try {
                recorder.stop();
                seconds = progress();
            } catch (RuntimeException e) {
                // stopped before any audio came in: no take
            }
        }
        recorder.release();
        recorder = null;
        startedAt = 0;
        return seconds;
    }

    /** Whole seconds recorded so far, 0 when not recording. */
    public synchronized int progress() {
        return startedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - startedAt) / 1000);
    }

    public synchronized int getMaxAmplitude() {
        return startedAt == 0 ? 0 : recorder.getMaxAmplitude();
    }

    private void failed() {
        if (errorListener != null) {
            errorListener.onError(RECORDER_FAILED);
        }
    }

    public interface OnErrorListener {
        void onError(int error);
    }
}
