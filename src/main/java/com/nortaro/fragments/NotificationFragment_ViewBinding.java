/*
 * Butter Knife binding that looks up the toolbar, the notification RecyclerView and the
 * SwipeRefreshLayout by id in NotificationFragment's view, failing if any is missing or of another
 * type, and nulls the three fields on unbind.
 */
package com.nortaro.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.nortaro.R;

import butterknife.internal.Utils;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNotificationRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_notification, "field 'mNotificationRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshView, "field 'mSwipeRefreshView'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks the binding cleared, so calling unbind again throws instead of nulling twice.
    this.target = null;

    target.mToolbar = null;
    target.mNotificationRecyclerView = null;
    target.mSwipeRefreshView = null;
  }
}
