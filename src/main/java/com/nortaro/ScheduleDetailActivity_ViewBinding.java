package com.nortaro;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortaro.utils.TypeFacedTextView;

import z0.c_2;

public class ScheduleDetailActivity_ViewBinding implements Unbinder {
  private ScheduleDetailActivity target;

  public ScheduleDetailActivity_ViewBinding(ScheduleDetailActivity target, View source) {
    this.target = target;

    target.mBackdrop = (ImageView) c_2.c(source, R.id.backdrop, "field 'mBackdrop'", ImageView.class);
    target.mToolbar = (Toolbar) c_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCollapsingToolbar = (CollapsingToolbarLayout) c_2.c(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'", CollapsingToolbarLayout.class);
    target.mMainContent = (CoordinatorLayout) c_2.c(source, R.id.main_content, "field 'mMainContent'", CoordinatorLayout.class);
    target.mScheduleProgramTitle = (TypeFacedTextView) c_2.c(source, R.id.schedule_programtitle, "field 'mScheduleProgramTitle'", TypeFacedTextView.class);
    target.mScheduleProgramStartTime = (TypeFacedTextView) c_2.c(source, R.id.schedule_programstarttime, "field 'mScheduleProgramStartTime'", TypeFacedTextView.class);
    target.mScheduleProgramEndTime = (TypeFacedTextView) c_2.c(source, R.id.schedule_programendtime, "field 'mScheduleProgramEndTime'", TypeFacedTextView.class);
    target.mScheduleProgramURL = (TypeFacedTextView) c_2.c(source, R.id.schedule_programurl, "field 'mScheduleProgramURL'", TypeFacedTextView.class);
    target.mShareFloatButton = (FloatingActionButton) c_2.c(source, R.id.shareFAB, "field 'mShareFloatButton'", FloatingActionButton.class);
    // remindersFAB is also looked up directly in showReminderTip, so both paths depend on this id.
    target.mRemindFloatButton = (FloatingActionButton) c_2.c(source, R.id.remindersFAB, "field 'mRemindFloatButton'", FloatingActionButton.class);
  }
}
