package com.nortaro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.nortaro.R;
import com.nortaro.utils.TypeFacedTextView;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import z0.c_2;

/**
 * Binds the ten views of a rewind row. mainView comes from R.id.items, and mFlowIcon from
 * R.id.playing_status_status_icon.
 */
public class RewindAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RewindAdapter.ViewHolder target;

  public RewindAdapter$ViewHolder_ViewBinding(RewindAdapter.ViewHolder target, View source) {
    this.target = target;

    target.showName = c_2.c(source, R.id.show_name, "field 'showName'", TypeFacedTextView.class);
    target.mStartTime = c_2.c(source, R.id.start_time, "field 'mStartTime'", TypeFacedTextView.class);
    target.mEndTime = c_2.c(source, R.id.end_time, "field 'mEndTime'", TypeFacedTextView.class);
    target.instance_description = c_2.c(source, R.id.instance_description, "field 'instance_description'", TypeFacedTextView.class);
    target.vuMeterView = c_2.c(source, R.id.vumeter, "field 'vuMeterView'", VuMeterView.class);
    target.mainView = c_2.c(source, R.id.items, "field 'mainView'", RelativeLayout.class);
    target.mStatusView = c_2.c(source, R.id.status_icon_view, "field 'mStatusView'", RelativeLayout.class);
    target.mFlowIcon = c_2.c(source, R.id.playing_status_status_icon, "field 'mFlowIcon'", ImageView.class);
    target.mDownloadableIcon = c_2.c(source, R.id.downloadable_icon, "field 'mDownloadableIcon'", ImageView.class);
    target.mDownloadableIconView = c_2.c(source, R.id.downloadable_icon_view, "field 'mDownloadableIconView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RewindAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All ten fields are nulled so the holder no longer references the row's views.
    target.showName = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.instance_description = null;
    target.vuMeterView = null;
    target.mainView = null;
    target.mStatusView = null;
    target.mFlowIcon = null;
    target.mDownloadableIcon = null;
    target.mDownloadableIconView = null;
  }
}
