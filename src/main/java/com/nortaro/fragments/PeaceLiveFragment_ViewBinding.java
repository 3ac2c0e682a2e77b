/*
 * Fills each bound field of PeaceLiveFragment with the view under the given root that has its id,
 * checked against the field's type. A missing view or a wrong type ends in an exception naming the
 * field. unbind clears every one of those fields again and can run only once per binding.
 */
package com.nortaro.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortaro.R;
import com.nortaro.utils.TypeFacedRadioButton;
import com.wang.avi.AVLoadingIndicatorView;

public class PeaceLiveFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled; it is set to null on unbind, and that null is how
   * a second unbind is detected.
   */
  private PeaceLiveFragment target;

  @UiThread
  public PeaceLiveFragment_ViewBinding(PeaceLiveFragment target, View source) {
    this.target = target;

    target.mAudioQualityRadioGroup = Utils.findRequiredViewAsType(source, R.id.peace_live_audio_quality_radiogroup, "field 'mAudioQualityRadioGroup'", RadioGroup.class);
    target.mLowRadiobtn = Utils.findRequiredViewAsType(source, R.id.low_radio_btn, "field 'mLowRadiobtn'", TypeFacedRadioButton.class);
    target.mMedRadiobtn = Utils.findRequiredViewAsType(source, R.id.med_radio_btn, "field 'mMedRadiobtn'", TypeFacedRadioButton.class);
    target.mHighRadiobtn = Utils.findRequiredViewAsType(source, R.id.high_radio_btn, "field 'mHighRadiobtn'", TypeFacedRadioButton.class);
    target.mAacPlusRadioBtn = Utils.findRequiredViewAsType(source, R.id.aacplus_radio_btn, "field 'mAacPlusRadioBtn'", TypeFacedRadioButton.class);
    target.mProgressPin = Utils.findRequiredViewAsType(source, R.id.progress_pin, "field 'mProgressPin'", AVLoadingIndicatorView.class);
    target.mRelativeParent = Utils.findRequiredViewAsType(source, R.id.peacelive_root, "field 'mRelativeParent'", RelativeLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mWebView'", WebView.class);
    target.mWebViewOverlay = Utils.findRequiredViewAsType(source, R.id.web_view_overlay, "field 'mWebViewOverlay'", FrameLayout.class);
    target.mPlayStopImage = Utils.findRequiredViewAsType(source, R.id.play_stop_image_overlay, "field 'mPlayStopImage'", ImageView.class);
    target.mAnnoorCourse = Utils.findRequiredViewAsType(source, R.id.annoor_btn, "field 'mAnnoorCourse'", ImageButton.class);
    target.mLifeCourse = Utils.findRequiredViewAsType(source, R.id.life_btn, "field 'mLifeCourse'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PeaceLiveFragment target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the destroyed views; any code
    // that uses them afterwards must check for null, as the progress and event handlers do for
    // mWebView.
    target.mAudioQualityRadioGroup = null;
    target.mLowRadiobtn = null;
    target.mMedRadiobtn = null;
    target.mHighRadiobtn = null;
    target.mAacPlusRadioBtn = null;
    target.mProgressPin = null;
    target.mRelativeParent = null;
    target.mWebView = null;
    target.mWebViewOverlay = null;
    target.mPlayStopImage = null;
    target.mAnnoorCourse = null;
    target.mLifeCourse = null;
  }
}
