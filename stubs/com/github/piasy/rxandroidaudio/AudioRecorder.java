// Stand-in for com.github.piasy.rxandroidaudio.AudioRecorder (RxAndroidAudio 1.7.0), which is not served here.
// Records with android.media.MediaRecorder.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STOP_AUDIO_RECORD_DELAY_MILLIS = 300;

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private int mState = STATE_IDLE;
    private OnErrorListener mOnErrorListener;
    private long mSampleStart = 0;
    private MediaRecorder mRecorder;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized int getMaxAmplitude() {
        if (mState != STATE_RECORDING) {
            return 0;
        }
        return mRecorder.getMaxAmplitude();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder,
            int sampleRate, int bitRate, File outputFile) {
        stopRecord();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(audioSource);
        mRecorder.setOutputFormat(outputFormat);
        mRecorder.setAudioSamplingRate(sampleRate);
        mRecorder.setAudioEncodingBitRate(bitRate);
        mRecorder.setAudioEncoder(audioEncoder);
        mRecorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            mRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "startRecord fail, prepare fail: " + e.getMessage());
            setError(OnErrorListener.ERROR_INTERNAL);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        mState = STATE_PREPARED;
        return true;
    }

    public synchronized boolean startRecord() {
        if (mRecorder == null || mState != STATE_PREPARED) {
            setError(OnErrorListener.ERROR_INTERNAL);
            return false;
        }
        try {
            mRecorder.start();
            mSampleStart = System.currentTimeMillis();
            mState = STATE_RECORDING;
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "startRecord fail, start fail: " + e.getMessage());
            setError(OnErrorListener.ERROR_INTERNAL);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            mState = STATE_IDLE;
            return false;
        }
    }

    /** Returns the recorded length in seconds, or -1 when nothing was being recorded. */
    public synchronized int stopRecord() {
        if (mRecorder == null) {
            mState = STATE_IDLE;
            return -1;
        }
        int length = -1;
        if (mState == STATE_RECORDING) {
            try {
                Thread.sleep(STOP_AUDIO_RECORD_DELAY_MILLIS);
                mRecorder.stop();
                length = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
            } catch (RuntimeException e) {
                Log.w(TAG, "stopRecord fail, stop fail(no audio data recorded): " + e.getMessage());
            } catch (InterruptedException e) {
                Log.w(TAG, "stopRecord fail, stop fail(InterruptedException): " + e.getMessage());
            }
        }
        try {
            mRecorder.reset();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopRecord fail, reset fail " + e.getMessage());
        }
        mRecorder.release();
        mRecorder = null;
        mState = STATE_IDLE;
        return length;
    }

    /** Seconds since recording started, 0 when not recording. */
    public synchronized int progress() {
        if (mState == STATE_RECORDING) {
            return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        }
        return 0;
    }

    private void setError(int error) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(error);
        }
    }

    public interface OnErrorListener {
        int ERROR_INTERNAL = 1;

        void onError(int error);
    }
}
