/*
 * ButterKnife view binding for StationDialogFragment. It looks up the required station
 * RecyclerView in the inflated view, and unbind clears that field and the target, so a second
 * unbind throws IllegalStateException.
 */
package com.nortaro;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StationDialogFragment_ViewBinding implements Unbinder {
  private StationDialogFragment target;

  public StationDialogFragment_ViewBinding(StationDialogFragment target, View source) {
    this.target = target;

    target.mStationRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.station_recyclerView, "field 'mStationRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStationRecyclerView = null;
  }
}
