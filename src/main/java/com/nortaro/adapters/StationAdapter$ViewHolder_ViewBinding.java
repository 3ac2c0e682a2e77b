/*
 * Binds the station logo ImageView into StationAdapter.ViewHolder by id and type, throwing with
 * the field name if it is missing. unbind() nulls it and throws if called a second time.
 */
package com.nortaro.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.nortaro.R;

import butterknife.internal.Utils;

public class StationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StationAdapter.ViewHolder target;

  public StationAdapter$ViewHolder_ViewBinding(StationAdapter.ViewHolder target, View source) {
    this.target = target;

    target.stationLogo = Utils.findRequiredViewAsType(source, R.id.station_logo, "field 'stationLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    StationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationLogo = null;
  }
}
