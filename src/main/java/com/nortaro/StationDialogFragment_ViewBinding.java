package com.nortaro;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import z0.c_2;

/**
 * Assigns mStationRecyclerView from the inflated dialog view. It must be bound before
 * updateStations sets the adapter.
 */
public class StationDialogFragment_ViewBinding implements Unbinder {
  private StationDialogFragment target;

  public StationDialogFragment_ViewBinding(StationDialogFragment target, View source) {
    this.target = target;

    target.mStationRecyclerView = (RecyclerView) c_2.c(source, R.id.station_recyclerView, "field 'mStationRecyclerView'", RecyclerView.class);
  }
}
