package com.nortaro;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import z0.c_2;

/**
 * Assigns mToolbar from R.id.toolbar. SettingsActivity also finds this view directly.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.mToolbar = (Toolbar) c_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }
}
