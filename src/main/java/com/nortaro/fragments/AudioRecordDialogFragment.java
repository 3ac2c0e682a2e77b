/*
 * Runs a press-and-hold voice recorder and keeps at most one finished take for FeedbackActivity. A
 * press checks permissions, stops other playback and starts an RxJava chain that prepares a new
 * .m4a file, plays a ready sound, starts recording with a 300-second deadline and streams
 * amplitude readings for the countdown text. Releasing the button, or reaching the cap, disposes
 * that chain and runs a second one that stops the recorder and keeps the file only if the take was
 * long enough. recordDisposable, recordFile and recordedFiles carry each take between these steps,
 * and Done and Play read recordedFiles.
 */
package com.nortaro.fragments;

import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.github.piasy.rxandroidaudio.PlayConfig;
import com.github.piasy.rxandroidaudio.RxAmplitude;
import com.github.piasy.rxandroidaudio.RxAudioPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortaro.App;
import com.nortaro.FeedbackActivity;
import com.nortaro.NortaRoService;
import com.nortaro.R;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.PlaybackService;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class AudioRecordDialogFragment extends DialogFragment implements AudioRecorder.OnErrorListener {

    /**
     * Shared instance from AudioRecorder.getInstance(), set in onCreateView; it is prepared on an
     * io thread, started when the ready sound completes and stopped in finishRecording or
     * onDestroy.
     */
    private AudioRecorder audioRecorder;
    private RxAudioPlayer audioPlayer;
    View rootView;
    boolean isPrepared = false;
    /**
     * True between a press that grew the record button and the release or cancel that shrinks it
     * back, so a release without a matching press skips the shrink animation.
     */
    boolean isScaledUp = false;
    private static final String TAG = AudioRecordDialogFragment.class.getName();
    private com.tbruyelle.rxpermissions3.RxPermissions permissionHelper;
    public static String[] storagePermissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static String[] mediaPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO};
    /**
     * API level 33 and later split storage access into per-media read permissions, so those are
     * asked for there; older levels ask for external storage read and write, and both sets include
     * RECORD_AUDIO.
     */
    public static String[] getRequiredPermissions() {
        return Build.VERSION.SDK_INT >= 33 ? mediaPermissions : storagePermissions;
    }

    @BindView(R.id.record_button) FloatingActionButton mRecordButton;
    @BindView(R.id.tv_recording_hint) TypeFacedTextView mTvRecordingHint;
    @BindView(R.id.iv_voice_indicator_7) ImageView mIvVoiceIndicator7;
    @BindView(R.id.iv_voice_indicator_6) ImageView mIvVoiceIndicator6;
    @BindView(R.id.iv_voice_indicator_5) ImageView mIvVoiceIndicator5;
    @BindView(R.id.iv_voice_indicator_4) ImageView mIvVoiceIndicator4;
    @BindView(R.id.iv_voice_indicator_3) ImageView mIvVoiceIndicator3;
    @BindView(R.id.iv_voice_indicator_2) ImageView mIvVoiceIndicator2;
    @BindView(R.id.iv_voice_indicator_1) ImageView mIvVoiceIndicator1;
    @BindView(R.id.fl_indicator) FrameLayout mFlIndicator;
    @BindView(R.id.ll_submit) LinearLayout submitView;
    @BindView(R.id.button_done) TypeFacedButton doneButton;
    @BindView(R.id.cancel_img) ImageView mCancelImg;
    @BindView(R.id.button_play) TypeFacedButton playButton;
    /**
     * File of the current or last take; prepareRecord replaces it for each take and
     * onRecordFinished clears it when a take is too short.
     */
    private File recordFile;
    private List<ImageView> voiceIndicators; // 语音指示器
    /**
     * Set by startRecording and set back to null by stopRecording when it disposes a live chain;
     * stopRecording and onDestroy test it to see whether a take was started.
     */
    private Disposable recordDisposable;
    /**
     * Recording start plus 300 seconds; onAmplitude counts down to it.
     */
    DateTime recordDeadline;
    /**
     * Holds at most one file: finishRecording clears it before adding a kept take, and element()
     * in onSubmit and startPlay reads without removing.
     */
    private Queue<File> recordedFiles = new LinkedList<>();

    /**
     * Starts a take only if every required permission is already held; otherwise it asks for them
     * and this press records nothing, so the user presses again once they are granted.
     */
    private void checkPermissionsAndStart() {
        mTvRecordingHint.setTextColor(Color.RED);
        boolean granted = false;
        // The loop stops at the first missing permission, so granted ends true only when all are
        // held.
        for (String permission : getRequiredPermissions()) {
            granted = permissionHelper.isGranted(permission);
            if (!granted) break;
        }

        if (!granted) {
            // One combined result arrives for the whole set; onPermissionResult only reacts to a
            // grant, and stream errors are printed.
            permissionHelper.requestEachCombined(getRequiredPermissions()).subscribe(result -> onPermissionResult(result),
                    Throwable::printStackTrace);
        } else {
            // 确保其他播放停止
            if (PlaybackService.isPlaying()) {
                // Other playback is stopped by sending the app's service an intent with the
                // STOP_PLAYBACK action.
                Intent intent = new Intent(getActivity(), NortaRoService.class);
                intent.setAction("com.nortaro.STOP_PLAYBACK");
                getActivity().startService(intent);
            }
            startRecording();
        }
    }

    private void startRecording() {
        // prepareRecord runs on an io thread via subscribeOn; its flag feeds playReadySound, whose
        // completion runs onReadyPlayed to start the recorder, and each value it emits switches to
        // the amplitude stream. Readings reach onAmplitude on the main thread. The cast requires
        // the host to be a FeedbackActivity, and the disposable is kept so a release can end the
        // take.
        recordDisposable = Observable
                .fromCallable(this::prepareRecord)
                .flatMap(this::playReadySound)
                .doOnComplete(() -> onReadyPlayed())
                .doOnNext(ready -> onRecordStarted(ready))
                .flatMap(this::monitorAmplitude)
                .compose(((FeedbackActivity) getActivity()).<Integer>getMainScheduler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(amplitude -> onAmplitude(amplitude), Throwable::printStackTrace);
    }

    private void updateIndicators(int amplitude) {
        // indicator level, capped at the number of indicators
        int index = amplitude;
        if (index >= voiceIndicators.size()) {
            index = voiceIndicators.size();
        }
    }

    /**
     * Disposing first ends the amplitude ticks, so onAmplitude cannot call stopRecording again
     * while the finish chain runs. With no chain (never started, or already stopped at the cap)
     * there is nothing to finish, so a kept clip stays.
     */
    private void stopRecording() {
        if (recordDisposable == null) return;
        // Hides the level indicator at once, before the recorder has actually stopped.
        mFlIndicator.setVisibility(View.GONE);
        if (recordDisposable != null && !recordDisposable.isDisposed()) {
            recordDisposable.dispose();
            recordDisposable = null;
        }

        // Stopping runs on an io thread and its result is handled on the main thread, so
        // onRecordFinished may touch views.
        Observable
                .fromCallable(this::finishRecording)
                .compose(((FeedbackActivity) getActivity()).<Boolean>getMainScheduler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(succeed -> onRecordFinished(succeed), Throwable::printStackTrace);
    }

    /**
     * Each call gives a fresh file named by System.nanoTime(), for example 123456789.m4a, in a
     * folder under App.getExternalDirPath; mkdir creates only that last folder, so its parent must
     * already exist.
     */
    private File createRecordFile() {
        File audioDir = new File(App.getExternalDirPath(getContext())+File.separator+"NortaRo");
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        return new File(audioDir.getAbsolutePath() + File.separator + System.nanoTime() + ".m4a");
    }

    /**
     * Shows a recorder error as its raw numeric code.
     */
    private void showError(int error) {
        Toast.makeText(getActivity(), "Error code: " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called with the combined result; it only confirms a grant and does not start recording.
     */
    private void onPermissionResult(com.tbruyelle.rxpermissions3.Permission token) throws Throwable {
        if (token.granted) {
            App.showStyledToast(MessageLevel.Success.getCode(), getActivity(), "Permission granted");
        }
    }

    /**
     * Runs on the io thread; recordFile is replaced before the recorder is prepared, so later
     * steps and onRecordFinished refer to this take's file.
     */
    private Boolean prepareRecord() throws Exception {
        recordFile = createRecordFile();
        ReminderUtils.log(TAG, "to prepare record");
        return audioRecorder.prepareRecord(
                MediaRecorder.AudioSource.MIC, // DEFAULT, MIC, CAMCORDER, VOICE_CALL, CAMCORDER, REMOTE_SUBMIX, UNPROCESSED, VOICE_COMMUNICATION, VOICE_RECOGNITION, VOICE_UPLINK
                MediaRecorder.OutputFormat.MPEG_4, // THREE_GPP, MPEG_4, AAC_ADTS, MPEG_2_TS, AMR_NB, AMR_WB, ...
                MediaRecorder.AudioEncoder.AAC, // AMR_NB, AMR_WB, HE_AAC, AAC, AAC_ELD, ...
                22050, // sampling rate
                32000, // bitrate
                recordFile);
    }

    /**
     * The prepare flag is ignored; the player stream for the bundled ready sound is returned so
     * the chain waits on it before recording.
     */
    private ObservableSource<Boolean> playReadySound(Boolean aBoolean) throws Exception {
        ReminderUtils.log(TAG, "prepareRecord success");
        int resId = R.raw.audio_record_ready;
        ReminderUtils.log(TAG, "to play audio_record_ready: " + resId);
        return audioPlayer.play(PlayConfig.res(getActivity(), resId).build());
    }

    private void showIndicator() {
        mFlIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * May run off the main thread, so showing the indicator is posted to the view; the recorder
     * starts only after the ready sound's stream completes, so the sound plays before capture
     * begins.
     */
    private void onReadyPlayed() throws Exception {
        ReminderUtils.log(TAG, "audio_record_ready play finished");
        mFlIndicator.post(new Runnable() {
            @Override
            public void run() {
                showIndicator();
            }
        });
        audioRecorder.startRecord();
        // The 300 here matches the progress cap in onAmplitude.
        recordDeadline = new DateTime().plusSeconds(300);
    }

    private static void onRecordStarted(Boolean ready) throws Exception {
        ReminderUtils.log(TAG, "startRecord success");
    }

    /**
     * The prepare flag is ignored; readings come from the shared recorder that onReadyPlayed
     * started.
     */
    private ObservableSource<Integer> monitorAmplitude(Boolean ready) throws Exception {
        return RxAmplitude.from(audioRecorder);
    }

    /**
     * Runs on the main thread for each reading: updates the indicators, redraws the countdown and
     * stops the take once progress reaches the cap.
     */
    private void onAmplitude(Integer amplitude) throws Exception {
        int progress = audioRecorder.progress();
        ReminderUtils.log(TAG, "amplitude: " + amplitude + ", progress: " + progress);
        updateIndicators(amplitude);

        // Time left until the deadline, shown without zero padding: 55 seconds in, 245 seconds
        // remain, getMinutes gives 4 and getSeconds 5, so the text reads 4:5 above Recording.
        Period period = new Period(new DateTime(), recordDeadline);
        mTvRecordingHint.setText(period.getMinutes() + ":" + period.getSeconds() + "\nRecording");

        // Stopping here disposes the chain, so a later release finds recordDisposable null and
        // returns at once.
        if (progress == 300) {
            stopRecording();
        }
    }

    /**
     * Runs on the io thread. Clearing before the check drops any earlier take, so a new take that
     * is too short leaves nothing to submit or play: a duration of 1 returns false with the queue
     * empty, while 2 or more keeps recordFile.
     */
    private Boolean finishRecording() throws Exception {
        int duration = audioRecorder.stopRecord();
        ReminderUtils.log(TAG, "stopRecord: " + duration);

        recordedFiles.clear();
        if (duration >= 2) {
            recordedFiles.offer(recordFile);
            return true;
        }
        return false;
    }

    /**
     * On the main thread. A kept take shows the submit row and the Recorded! hint in the theme's
     * accent colour; otherwise recordFile and the queue are reset, the hint emptied and the submit
     * row hidden while still taking its space.
     */
    private void onRecordFinished(Boolean succeed) throws Exception {
        if (succeed) {
            ReminderUtils.log(TAG, "audio file " + recordFile.getName() + " added");
            mRecordButton.setBackgroundResource(R.drawable.ic_play);
            submitView.setVisibility(View.VISIBLE);
            mTvRecordingHint.setText("Recorded!");
            mTvRecordingHint.setTextColor(ReminderUtils.resolveThemeColor(R.attr.colorAccent, getActivity()));
        } else {
            recordFile = null;
            recordedFiles.clear();
            mTvRecordingHint.setText("");
            submitView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(int error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(error);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it comes first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.fragment_audio_record, container, false);
        ButterKnife.bind(this, rootView);
        View parent = (View) mRecordButton.getParent();
        // Posted so it runs after layout, when getHitRect returns real bounds; the hit area grows
        // 100 px on each side, so a button at 200,300 to 300,400 answers touches from 100,200 to
        // 400,500.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                mRecordButton.getHitRect(bounds);
                bounds.top -= 100;
                bounds.left -= 100;
                bounds.bottom += 100;
                bounds.right += 100;
                parent.setTouchDelegate(new TouchDelegate(bounds, mRecordButton));
            }
        });
        permissionHelper = new com.tbruyelle.rxpermissions3.RxPermissions(getActivity());
        // The order 1 to 7 sets each indicator's list index, 0 for indicator 1.
        voiceIndicators = new ArrayList();
        voiceIndicators.add(mIvVoiceIndicator1);
        voiceIndicators.add(mIvVoiceIndicator2);
        voiceIndicators.add(mIvVoiceIndicator3);
        voiceIndicators.add(mIvVoiceIndicator4);
        voiceIndicators.add(mIvVoiceIndicator5);
        voiceIndicators.add(mIvVoiceIndicator6);
        voiceIndicators.add(mIvVoiceIndicator7);

        // Both are library singletons, and this fragment becomes the recorder's error listener.
        audioRecorder = AudioRecorder.getInstance();
        audioPlayer = RxAudioPlayer.getInstance();
        audioRecorder.setOnErrorListener(AudioRecordDialogFragment.this);
        mRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // A cancelled gesture ends the take like a release, with a slower 300 ms
                    // shrink.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecording();
                        if (isScaledUp) {
                            mRecordButton.animate()
                                    .scaleX(1.0F)
                                    .scaleY(1.0F)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .setDuration(300);
                        }
                        isScaledUp = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // A new press hides the submit row from an earlier take; that take stays
                        // in recordedFiles until finishRecording clears it.
                        checkPermissionsAndStart();
                        submitView.setVisibility(View.INVISIBLE);
                        mRecordButton.animate()
                                .scaleX(1.5F)
                                .scaleY(1.5F)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(150);
                        isScaledUp = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Stopping does nothing if no chain was started, as after a press that
                        // only asked for permissions.
                        stopRecording();
                        if (isScaledUp) {
                            mRecordButton.animate()
                                    .scaleX(1.0F)
                                    .scaleY(1.0F)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .setDuration(150);
                        }
                        isScaledUp = false;
                        break;
                }
                // Returning true for every event keeps the gesture with this listener, so
                // ACTION_UP and ACTION_CANCEL arrive here; other actions such as moves are
                // ignored.
                return true;
            }
        });
        mCancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing removes the fragment, whose onDestroy stops playback and any take in
                // progress.
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback of a kept take or of the ready sound.
        if (audioPlayer != null) audioPlayer.stopPlay();
        // A take still in progress is stopped and its recorder released; no view is updated.
        if (recordDisposable != null) {
            recordDisposable.dispose();
            audioRecorder.stopRecord();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set size of dialog
        Window window = getDialog().getWindow();
        // 350 by 300 dp converted to pixels for this screen, for example 700 by 600 px at density
        // 2.0; applied on each resume.
        window.setLayout((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, this.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.getResources().getDisplayMetrics()));
        window.setGravity(Gravity.CENTER);
    }

    @butterknife.OnClick(R.id.button_done)
    public void onSubmit() {
            if (recordedFiles != null)
            {
                if (!recordedFiles.isEmpty()){
                    ((FeedbackActivity) getActivity()).addAudioFile(recordedFiles.element());
                    getDialog().dismiss();
                }
                else {
                    App.showStyledToast(MessageLevel.Error.getCode(),getActivity(), "No Audio Recorded");
                }

            } else {
                App.showStyledToast(MessageLevel.Error.getCode(), getActivity(), "No Audio Recorded");
            }
    }

    @OnClick(R.id.button_play)
    public void startPlay() {
        // Plays the kept take on the music stream; with no take the button does nothing, and
        // playback errors are only printed.
        if (!recordedFiles.isEmpty()) {
            File file = recordedFiles.element();
            audioPlayer.play(PlayConfig.file(file).streamType(AudioManager.STREAM_MUSIC).build()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
        }

    }

}
