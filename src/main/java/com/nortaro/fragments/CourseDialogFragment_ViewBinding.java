package com.nortaro.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.nortaro.R;

import z0.c_2;

/**
 * Binds only the course RecyclerView. This dialog has no click bindings.
 */
public class CourseDialogFragment_ViewBinding implements Unbinder {
  private CourseDialogFragment target;

  @UiThread
  public CourseDialogFragment_ViewBinding(CourseDialogFragment target, View source) {
    this.target = target;

    target.mCourseRecyclerView = c_2.c(source, R.id.rv_course, "field 'mCourseRecyclerView'", RecyclerView.class);
  }
}
