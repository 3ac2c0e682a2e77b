/*
 * Butter Knife binding that assigns the course RecyclerView into CourseDialogFragment and clears
 * it again on unbind.
 */
package com.nortaro.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.nortaro.R;

import butterknife.internal.Utils;

public class CourseDialogFragment_ViewBinding implements Unbinder {
  private CourseDialogFragment target;

  @UiThread
  public CourseDialogFragment_ViewBinding(CourseDialogFragment target, View source) {
    this.target = target;

    target.mCourseRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_course, "field 'mCourseRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CourseDialogFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCourseRecyclerView = null;
  }
}
