/*
 * Binds the course row's logo ImageView into a CourseAdapter.ViewHolder and clears it again. The
 * constructor looks the view up by id and type and throws if it is missing. unbind() nulls the
 * holder field and may run only once.
 */
package com.nortaro.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.nortaro.R;

import butterknife.internal.Utils;

public class CourseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.ViewHolder target;

  public CourseAdapter$ViewHolder_ViewBinding(CourseAdapter.ViewHolder target, View source) {
    this.target = target;

    target.courseLogo = Utils.findRequiredViewAsType(source, R.id.course_logo, "field 'courseLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CourseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseLogo = null;
  }
}
