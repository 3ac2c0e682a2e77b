package com.nortaro.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortaro.R;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedTextView;

import z0.b_2;
import z0.c_2;

public class AudioRecordDialogFragment_ViewBinding implements Unbinder {
  private AudioRecordDialogFragment target;

  /**
   * The two views that received click listeners.
   */
  private View playView;

  private View doneView;

  @UiThread
  public AudioRecordDialogFragment_ViewBinding(final AudioRecordDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecordButton = c_2.c(source, R.id.record_button, "field 'mRecordButton'", FloatingActionButton.class);
    target.mTvRecordingHint = c_2.c(source, R.id.tv_recording_hint, "field 'mTvRecordingHint'", TypeFacedTextView.class);
    target.mIvVoiceIndicator7 = c_2.c(source, R.id.iv_voice_indicator_7, "field 'mIvVoiceIndicator7'", ImageView.class);
    target.mIvVoiceIndicator6 = c_2.c(source, R.id.iv_voice_indicator_6, "field 'mIvVoiceIndicator6'", ImageView.class);
    target.mIvVoiceIndicator5 = c_2.c(source, R.id.iv_voice_indicator_5, "field 'mIvVoiceIndicator5'", ImageView.class);
    target.mIvVoiceIndicator4 = c_2.c(source, R.id.iv_voice_indicator_4, "field 'mIvVoiceIndicator4'", ImageView.class);
    target.mIvVoiceIndicator3 = c_2.c(source, R.id.iv_voice_indicator_3, "field 'mIvVoiceIndicator3'", ImageView.class);
    target.mIvVoiceIndicator2 = c_2.c(source, R.id.iv_voice_indicator_2, "field 'mIvVoiceIndicator2'", ImageView.class);
    target.mIvVoiceIndicator1 = c_2.c(source, R.id.iv_voice_indicator_1, "field 'mIvVoiceIndicator1'", ImageView.class);
    target.mFlIndicator = c_2.c(source, R.id.fl_indicator, "field 'mFlIndicator'", FrameLayout.class);
    // The same view is both cast into the button field and given the click listener, so the field
    // and the handler always refer to one view.
    view = c_2.b(source, R.id.button_play, "field 'playButton' and method 'startPlay'");
    target.playButton = c_2.a(view, R.id.button_play, "field 'playButton'", TypeFacedButton.class);
    playView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.startPlay();
      }
    });
    view = c_2.b(source, R.id.button_done, "field 'doneButton' and method 'onSubmit'");
    target.doneButton = c_2.a(view, R.id.button_done, "field 'doneButton'", TypeFacedButton.class);
    doneView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.onSubmit();
      }
    });
    target.submitView = c_2.c(source, R.id.ll_submit, "field 'submitView'", LinearLayout.class);
    target.mCancelImg = c_2.c(source, R.id.cancel_img, "field 'mCancelImg'", ImageView.class);
  }
}
