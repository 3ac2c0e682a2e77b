/*
 * ButterKnife view binding for ScheduleDetailActivity. The constructor looks up each required view
 * in the source view by id and assigns it to the matching activity field. unbind sets those fields
 * back to null and drops its reference to the activity, so a second unbind throws.
 */
package com.nortaro;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortaro.utils.TypeFacedTextView;

import butterknife.internal.Utils;

public class ScheduleDetailActivity_ViewBinding implements Unbinder {
  private ScheduleDetailActivity target;

  /**
   * findRequiredViewAsType throws when an id is missing or has the wrong type. The quoted field
   * name is used in that error message.
   */
  public ScheduleDetailActivity_ViewBinding(ScheduleDetailActivity target, View source) {
    this.target = target;

    target.mBackdrop = (ImageView) Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'mBackdrop'", ImageView.class);
    target.mToolbar = (Toolbar) Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCollapsingToolbar = (CollapsingToolbarLayout) Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'", CollapsingToolbarLayout.class);
    target.mMainContent = (CoordinatorLayout) Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mMainContent'", CoordinatorLayout.class);
    target.mScheduleProgramTitle = (TypeFacedTextView) Utils.findRequiredViewAsType(source, R.id.schedule_programtitle, "field 'mScheduleProgramTitle'", TypeFacedTextView.class);
    target.mScheduleProgramStartTime = (TypeFacedTextView) Utils.findRequiredViewAsType(source, R.id.schedule_programstarttime, "field 'mScheduleProgramStartTime'", TypeFacedTextView.class);
    target.mScheduleProgramEndTime = (TypeFacedTextView) Utils.findRequiredViewAsType(source, R.id.schedule_programendtime, "field 'mScheduleProgramEndTime'", TypeFacedTextView.class);
    target.mScheduleProgramURL = (TypeFacedTextView) Utils.findRequiredViewAsType(source, R.id.schedule_programurl, "field 'mScheduleProgramURL'", TypeFacedTextView.class);
    target.mShareFloatButton = (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.shareFAB, "field 'mShareFloatButton'", FloatingActionButton.class);
    target.mRemindFloatButton = (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.remindersFAB, "field 'mRemindFloatButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied and then cleared, so a repeated unbind meets a null target and throws
    // IllegalStateException.
    ScheduleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the views be released even while the activity object is still
    // referenced.
    target.mBackdrop = null;
    target.mToolbar = null;
    target.mCollapsingToolbar = null;
    target.mMainContent = null;
    target.mScheduleProgramTitle = null;
    target.mScheduleProgramStartTime = null;
    target.mScheduleProgramEndTime = null;
    target.mScheduleProgramURL = null;
    target.mShareFloatButton = null;
    target.mRemindFloatButton = null;
  }
}
