/*
 * Butter Knife binding for AudioRecordDialogFragment: the constructor finds each view by id in the
 * inflated layout, casts it and writes it into the fragment's fields, and wires the Play and Done
 * buttons to startPlay and onSubmit through debouncing click listeners. unbind reverses this once,
 * nulling the fields and removing those two listeners; a second call throws.
 */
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

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioRecordDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses null to detect a second call.
   */
  private AudioRecordDialogFragment target;

  /**
   * The Play and Done views are kept only so unbind can remove their click listeners.
   */
  private View playView;

  private View doneView;

  @UiThread
  public AudioRecordDialogFragment_ViewBinding(final AudioRecordDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.record_button, "field 'mRecordButton'", FloatingActionButton.class);
    target.mTvRecordingHint = Utils.findRequiredViewAsType(source, R.id.tv_recording_hint, "field 'mTvRecordingHint'", TypeFacedTextView.class);
    target.mIvVoiceIndicator7 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_7, "field 'mIvVoiceIndicator7'", ImageView.class);
    target.mIvVoiceIndicator6 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_6, "field 'mIvVoiceIndicator6'", ImageView.class);
    target.mIvVoiceIndicator5 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_5, "field 'mIvVoiceIndicator5'", ImageView.class);
    target.mIvVoiceIndicator4 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_4, "field 'mIvVoiceIndicator4'", ImageView.class);
    target.mIvVoiceIndicator3 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_3, "field 'mIvVoiceIndicator3'", ImageView.class);
    target.mIvVoiceIndicator2 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_2, "field 'mIvVoiceIndicator2'", ImageView.class);
    target.mIvVoiceIndicator1 = Utils.findRequiredViewAsType(source, R.id.iv_voice_indicator_1, "field 'mIvVoiceIndicator1'", ImageView.class);
    target.mFlIndicator = Utils.findRequiredViewAsType(source, R.id.fl_indicator, "field 'mFlIndicator'", FrameLayout.class);
    // Views with a click handler are found and cast in two steps because the untyped view also
    // receives the listener.
    view = Utils.findRequiredView(source, R.id.button_play, "field 'playButton' and method 'startPlay'");
    target.playButton = Utils.castView(view, R.id.button_play, "field 'playButton'", TypeFacedButton.class);
    playView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // calls startPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_done, "field 'doneButton' and method 'onSubmit'");
    target.doneButton = Utils.castView(view, R.id.button_done, "field 'doneButton'", TypeFacedButton.class);
    doneView = view;
    // Same pattern for Done, which calls onSubmit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    target.submitView = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'submitView'", LinearLayout.class);
    target.mCancelImg = Utils.findRequiredViewAsType(source, R.id.cancel_img, "field 'mCancelImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    AudioRecordDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordButton = null;
    target.mTvRecordingHint = null;
    target.mIvVoiceIndicator7 = null;
    target.mIvVoiceIndicator6 = null;
    target.mIvVoiceIndicator5 = null;
    target.mIvVoiceIndicator4 = null;
    target.mIvVoiceIndicator3 = null;
    target.mIvVoiceIndicator2 = null;
    target.mIvVoiceIndicator1 = null;
    target.mFlIndicator = null;
    target.playButton = null;
    target.doneButton = null;
    target.submitView = null;
    target.mCancelImg = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous classes.
    playView.setOnClickListener(null);
    playView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
