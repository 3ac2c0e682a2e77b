/*
 * Assigns thirty view fields of MainActivity from a root view by id, and clears the same thirty in
 * unbind. Each lookup goes through Utils.findRequiredViewAsType, which checks both that the id
 * exists and that the view has the declared class. A layout change that drops or retypes one of
 * these views therefore fails at bind time, not at first use. The fields range from the toolbar,
 * tabs and view pager to radio buttons, a seek bar and a Lottie animation view.
 */
package com.nortaro;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.nortaro.utils.TypeFacedRadioButton;
import com.nortaro.utils.TypeFacedTextView;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind. Null afterwards, which marks the binding
   * as released.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Every assignment below needs the matching id under source, because a single missing view
    // throws and leaves the later fields unset.
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mStationLogo = Utils.findRequiredViewAsType(source, R.id.stationLogo, "field 'mStationLogo'", AppCompatImageView.class);
    // The tabs and the view pager are looked up independently here. Any pairing between them is
    // done in MainActivity.
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPlayStopBtn = Utils.findRequiredViewAsType(source, R.id.playStopBtn, "field 'mPlayStopBtn'", AppCompatImageButton.class);
    target.mProgressSpin = Utils.findRequiredViewAsType(source, R.id.progressSpin, "field 'mProgressSpin'", AVLoadingIndicatorView.class);
    target.mNotificationIcon = Utils.findRequiredViewAsType(source, R.id.notificationIcon, "field 'mNotificationIcon'", ImageButton.class);
    target.mTimerText = Utils.findRequiredViewAsType(source, R.id.timerText, "field 'mTimerText'", TypeFacedTextView.class);
    target.mDonateText = Utils.findRequiredViewAsType(source, R.id.donateText, "field 'mDonateText'", TypeFacedTextView.class);
    target.mTimerLabel = Utils.findRequiredViewAsType(source, R.id.timerLabel, "field 'mTimerLabel'", TypeFacedTextView.class);
    // The declared class is checked, so the view with id timerClock must be a LottieAnimationView
    // or a subclass of it.
    target.mTimerClock = Utils.findRequiredViewAsType(source, R.id.timerClock, "field 'mTimerClock'", LottieAnimationView.class);
    target.mBottomControlBar = Utils.findRequiredViewAsType(source, R.id.bottomControlBar, "field 'mBottomControlBar'", RelativeLayout.class);
    // Bound as a TextSwitcher, which holds two TextViews and switches between them when its text
    // changes.
    target.mStreamStatusLabel = Utils.findRequiredViewAsType(source, R.id.streamingStatusLabel, "field 'mStreamStatusLabel'", TextSwitcher.class);
    // The id is named coordinatorLayout but is bound as a RelativeLayout. Because the class check
    // applies, the layout's view with this id must be a RelativeLayout or a subclass.
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'", RelativeLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The view with id nav_view is stored in a field without the m prefix that the other fields
    // use.
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.timerView, "field 'mTimerView'", LinearLayout.class);
    target.mStationButtonView = Utils.findRequiredViewAsType(source, R.id.stationButtonView, "field 'mStationButtonView'", RelativeLayout.class);
    target.mCourseButtonView = Utils.findRequiredViewAsType(source, R.id.courseButtonView, "field 'mCourseButtonView'", RelativeLayout.class);
    target.mBottomTimerView = Utils.findRequiredViewAsType(source, R.id.bottomTimerView, "field 'mBottomTimerView'", RelativeLayout.class);
    target.mBottomNotificationView = Utils.findRequiredViewAsType(source, R.id.bottomNotificationView, "field 'mBottomNotificationView'", RelativeLayout.class);
    target.mBottomFeedbackView = Utils.findRequiredViewAsType(source, R.id.bottomFeedbackView, "field 'mBottomFeedbackView'", RelativeLayout.class);
    target.mAudioQualityRadioGroup = Utils.findRequiredViewAsType(source, R.id.audioQualityRadioGroup, "field 'mAudioQualityRadioGroup'", RadioGroup.class);
    target.mLowRadiobtn = Utils.findRequiredViewAsType(source, R.id.lowRadiobtn, "field 'mLowRadiobtn'", TypeFacedRadioButton.class);
    // The field name differs from the id mediumRadiobtn, and only the id is used for the lookup.
    target.mMedRadiobtn = Utils.findRequiredViewAsType(source, R.id.mediumRadiobtn, "field 'mMedRadiobtn'", TypeFacedRadioButton.class);
    target.mHighRadiobtn = Utils.findRequiredViewAsType(source, R.id.highRadiobtn, "field 'mHighRadiobtn'", TypeFacedRadioButton.class);
    // The four quality buttons, low, medium, high and aacPlus, are each bound separately from
    // their group above.
    target.mAacPlusRadioBtn = Utils.findRequiredViewAsType(source, R.id.aacPlusRadioButton, "field 'mAacPlusRadioBtn'", TypeFacedRadioButton.class);
    target.audioQualityLabel = Utils.findRequiredViewAsType(source, R.id.audioQualityLabel, "field 'audioQualityLabel'", TypeFacedTextView.class);
    // The id bottom_view is different from bottomControlBar and the other bottom views bound
    // above.
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    // The id live_progress_bar is bound as a SeekBar, so the view can take user drags as well as
    // show progress.
    target.mLiveProgressBar = Utils.findRequiredViewAsType(source, R.id.live_progress_bar, "field 'mLiveProgressBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the released state is recorded even before the
    // fields below are nulled.
    this.target = null;

    // Nulls the same thirty fields the constructor set, in the same order. After this,
    // MainActivity code must not touch these views.
    target.mToolbar = null;
    target.mStationLogo = null;
    target.mTabs = null;
    target.mViewPager = null;
    target.mPlayStopBtn = null;
    target.mProgressSpin = null;
    target.mNotificationIcon = null;
    target.mTimerText = null;
    target.mDonateText = null;
    target.mTimerLabel = null;
    target.mTimerClock = null;
    target.mBottomControlBar = null;
    target.mStreamStatusLabel = null;
    target.mCoordinatorLayout = null;
    target.mDrawerLayout = null;
    target.navigationView = null;
    target.mTimerView = null;
    target.mStationButtonView = null;
    target.mCourseButtonView = null;
    target.mBottomTimerView = null;
    target.mBottomNotificationView = null;
    target.mBottomFeedbackView = null;
    target.mAudioQualityRadioGroup = null;
    target.mLowRadiobtn = null;
    target.mMedRadiobtn = null;
    target.mHighRadiobtn = null;
    target.mAacPlusRadioBtn = null;
    target.audioQualityLabel = null;
    target.bottomView = null;
    target.mLiveProgressBar = null;
  }
}
