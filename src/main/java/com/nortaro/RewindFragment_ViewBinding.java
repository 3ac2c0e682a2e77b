/*
 * Attaches RewindFragment's view fields and click handlers to a view tree, and later undoes it.
 * The constructor looks up each id in source, throwing if the view is missing or of the wrong
 * type, stores it in the fragment's field, and for each clickable control attaches a debouncing
 * listener that calls the matching fragment method. unbind may run only once: it nulls every bound
 * field in the fragment, then removes each click listener and drops the views it kept. After that
 * the fragment's view fields read null, which seekForward and seekBackward check for and return
 * early.
 */
package com.nortaro;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortaro.utils.TypeFacedTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class RewindFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private RewindFragment target;

  /**
   * Clickable views are kept so unbind can remove their listeners; five of them have no fragment
   * field and are reachable only here.
   */
  private View panelPlayPauseBtnView;

  private View playPauseBtnView;

  private View revBtnView;

  private View fwdBtnView;

  private View rewindKillBtnView;

  private View rev30BtnView;

  private View rev10BtnView;

  private View fwd10BtnView;

  private View fwd30BtnView;

  public RewindFragment_ViewBinding(final RewindFragment target, View source) {
    this.target = target;

    View view;
    target.topBufferProgressBar = Utils.findRequiredViewAsType(source, R.id.top_buffer_progress_bar, "field 'topBufferProgressBar'", ProgressBar.class);
    target.playTitle = Utils.findRequiredViewAsType(source, R.id.play_title, "field 'playTitle'", TypeFacedTextView.class);
    // One lookup serves both the field and the click method, so the error message names both.
    view = Utils.findRequiredView(source, R.id.panel_play_pause_btn, "field 'panelPlayPauseBtn' and method 'panelPlayPause'");
    target.panelPlayPauseBtn = Utils.castView(view, R.id.panel_play_pause_btn, "field 'panelPlayPauseBtn'", ImageButton.class);
    panelPlayPauseBtnView = view;
    // The debouncing listener ignores a click that comes too soon after one it has just handled,
    // so a quick double tap sends one intent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.panelPlayPause();
      }
    });
    target.panelProgress = Utils.findRequiredViewAsType(source, R.id.panelProgress, "field 'panelProgress'", CircularProgressBar.class);
    target.topcontrolView = Utils.findRequiredViewAsType(source, R.id.topcontrolView, "field 'topcontrolView'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.centerPanelLogo = Utils.findRequiredViewAsType(source, R.id.center_panel_logo, "field 'centerPanelLogo'", ImageView.class);
    target.runningPosition = Utils.findRequiredViewAsType(source, R.id.perspective_running_position, "field 'runningPosition'", TypeFacedTextView.class);
    target.panelPostTitle = Utils.findRequiredViewAsType(source, R.id.panel_post_title, "field 'panelPostTitle'", TypeFacedTextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.perspective_duration, "field 'duration'", TypeFacedTextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.centerPanel = Utils.findRequiredViewAsType(source, R.id.background_image_center_panel, "field 'centerPanel'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.onPlayPauseBtn, "field 'playPauseBtn' and method 'playPlayBtn'");
    target.playPauseBtn = Utils.castView(view, R.id.onPlayPauseBtn, "field 'playPauseBtn'", ImageButton.class);
    playPauseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPlayBtn();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.player_bar_progress, "field 'progress'", CircularProgressBar.class);
    view = Utils.findRequiredView(source, R.id.rewind_rev, "field 'revBtn' and method 'revBtn'");
    target.revBtn = Utils.castView(view, R.id.rewind_rev, "field 'revBtn'", ImageButton.class);
    revBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.revBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewind_fwd, "field 'fwdBtn' and method 'fwdBtn'");
    target.fwdBtn = Utils.castView(view, R.id.rewind_fwd, "field 'fwdBtn'", ImageButton.class);
    fwdBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fwdBtn();
      }
    });
    target.sharePanelBtn = Utils.findRequiredViewAsType(source, R.id.sharePanelBtn, "field 'sharePanelBtn'", ImageButton.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.rewind_bottom_bar, "field 'bottomBar'", RelativeLayout.class);
    target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingLayout'", SlidingUpPanelLayout.class);
    target.mRewindRecyclerView = Utils.findRequiredViewAsType(source, R.id.rewindRecyclerView, "field 'mRewindRecyclerView'", RecyclerView.class);
    target.mProgressSpin = Utils.findRequiredViewAsType(source, R.id.pb_loading_progress_reserve, "field 'mProgressSpin'", AVLoadingIndicatorView.class);
    target.mRewindShareBtn = Utils.findRequiredViewAsType(source, R.id.rewind_share_btn, "field 'mRewindShareBtn'", ImageButton.class);
    // This control is bound only for its click method; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.onRewindKillBtn, "method 'rewindKillBtn'");
    rewindKillBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rewindKillBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewind_30, "method 'rev30Btn'");
    rev30BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rev30Btn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewind_10, "method 'rev10Btn'");
    rev10BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rev10Btn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewind_fwd_10, "method 'fwd10Btn'");
    fwd10BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fwd10Btn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewind_fwd_30, "method 'fwd30Btn'");
    fwd30BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fwd30Btn();
      }
    });
  }

  @Override
  public void unbind() {
    RewindFragment target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later call fails the check above.
    this.target = null;

    // Nulling the fields stops the fragment from holding views that belong to a destroyed view
    // tree.
    target.topBufferProgressBar = null;
    target.playTitle = null;
    target.panelPlayPauseBtn = null;
    target.panelProgress = null;
    target.topcontrolView = null;
    target.topBar = null;
    target.centerPanelLogo = null;
    target.runningPosition = null;
    target.panelPostTitle = null;
    target.duration = null;
    target.mSeekBar = null;
    target.centerPanel = null;
    target.playPauseBtn = null;
    target.progress = null;
    target.revBtn = null;
    target.fwdBtn = null;
    target.sharePanelBtn = null;
    target.bottomBar = null;
    target.slidingLayout = null;
    target.mRewindRecyclerView = null;
    target.mProgressSpin = null;
    target.mRewindShareBtn = null;

    // Removing the listeners breaks the link from the views back to the fragment through the
    // anonymous listeners, which capture target.
    panelPlayPauseBtnView.setOnClickListener(null);
    panelPlayPauseBtnView = null;
    playPauseBtnView.setOnClickListener(null);
    playPauseBtnView = null;
    revBtnView.setOnClickListener(null);
    revBtnView = null;
    fwdBtnView.setOnClickListener(null);
    fwdBtnView = null;
    rewindKillBtnView.setOnClickListener(null);
    rewindKillBtnView = null;
    rev30BtnView.setOnClickListener(null);
    rev30BtnView = null;
    rev10BtnView.setOnClickListener(null);
    rev10BtnView = null;
    fwd10BtnView.setOnClickListener(null);
    fwd10BtnView = null;
    fwd30BtnView.setOnClickListener(null);
    fwd30BtnView = null;
  }
}
