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

import z0.c_2;

/**
 * Assigns MainActivity's bound view fields from its layout. Each id must resolve to a view of the
 * class passed beside it.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = c_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mStationLogo = c_2.c(source, R.id.stationLogo, "field 'mStationLogo'", AppCompatImageView.class);
    target.mTabs = c_2.c(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    // Several ids differ from their field names. view_pager, drawer_layout, nav_view, bottom_view
    // and live_progress_bar use underscores. streamingStatusLabel feeds mStreamStatusLabel,
    // mediumRadiobtn feeds mMedRadiobtn, and aacPlusRadioButton feeds mAacPlusRadioBtn.
    target.mViewPager = c_2.c(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPlayStopBtn = c_2.c(source, R.id.playStopBtn, "field 'mPlayStopBtn'", AppCompatImageButton.class);
    target.mProgressSpin = c_2.c(source, R.id.progressSpin, "field 'mProgressSpin'", AVLoadingIndicatorView.class);
    target.mNotificationIcon = c_2.c(source, R.id.notificationIcon, "field 'mNotificationIcon'", ImageButton.class);
    target.mTimerText = c_2.c(source, R.id.timerText, "field 'mTimerText'", TypeFacedTextView.class);
    target.mDonateText = c_2.c(source, R.id.donateText, "field 'mDonateText'", TypeFacedTextView.class);
    target.mTimerLabel = c_2.c(source, R.id.timerLabel, "field 'mTimerLabel'", TypeFacedTextView.class);
    target.mTimerClock = c_2.c(source, R.id.timerClock, "field 'mTimerClock'", LottieAnimationView.class);
    target.mBottomControlBar = c_2.c(source, R.id.bottomControlBar, "field 'mBottomControlBar'", RelativeLayout.class);
    target.mStreamStatusLabel = c_2.c(source, R.id.streamingStatusLabel, "field 'mStreamStatusLabel'", TextSwitcher.class);
    // R.id.coordinatorLayout is bound as a RelativeLayout. Changing that element's type in the
    // layout means changing the class here too.
    target.mCoordinatorLayout = c_2.c(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'", RelativeLayout.class);
    target.mDrawerLayout = c_2.c(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.navigationView = c_2.c(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.mTimerView = c_2.c(source, R.id.timerView, "field 'mTimerView'", LinearLayout.class);
    target.mStationButtonView = c_2.c(source, R.id.stationButtonView, "field 'mStationButtonView'", RelativeLayout.class);
    target.mCourseButtonView = c_2.c(source, R.id.courseButtonView, "field 'mCourseButtonView'", RelativeLayout.class);
    target.mBottomTimerView = c_2.c(source, R.id.bottomTimerView, "field 'mBottomTimerView'", RelativeLayout.class);
    target.mBottomNotificationView = c_2.c(source, R.id.bottomNotificationView, "field 'mBottomNotificationView'", RelativeLayout.class);
    target.mBottomFeedbackView = c_2.c(source, R.id.bottomFeedbackView, "field 'mBottomFeedbackView'", RelativeLayout.class);
    target.mAudioQualityRadioGroup = c_2.c(source, R.id.audioQualityRadioGroup, "field 'mAudioQualityRadioGroup'", RadioGroup.class);
    target.mLowRadiobtn = c_2.c(source, R.id.lowRadiobtn, "field 'mLowRadiobtn'", TypeFacedRadioButton.class);
    target.mMedRadiobtn = c_2.c(source, R.id.mediumRadiobtn, "field 'mMedRadiobtn'", TypeFacedRadioButton.class);
    target.mHighRadiobtn = c_2.c(source, R.id.highRadiobtn, "field 'mHighRadiobtn'", TypeFacedRadioButton.class);
    target.mAacPlusRadioBtn = c_2.c(source, R.id.aacPlusRadioButton, "field 'mAacPlusRadioBtn'", TypeFacedRadioButton.class);
    target.audioQualityLabel = c_2.c(source, R.id.audioQualityLabel, "field 'audioQualityLabel'", TypeFacedTextView.class);
    target.bottomView = c_2.c(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    target.mLiveProgressBar = c_2.c(source, R.id.live_progress_bar, "field 'mLiveProgressBar'", SeekBar.class);
  }
}
