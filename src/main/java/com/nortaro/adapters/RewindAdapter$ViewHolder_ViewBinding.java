/*
 * Binds the ten views of a rewind program row into RewindAdapter.ViewHolder. These are the show
 * name, start and end time, description, VU meter, the row container, the status and download icon
 * containers, and their two icons. The constructor looks each view up by id and type and throws,
 * naming the field, if one is missing. unbind() nulls them all and can be called only once.
 */
package com.nortaro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.nortaro.R;
import com.nortaro.utils.TypeFacedTextView;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import butterknife.internal.Utils;

public class RewindAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RewindAdapter.ViewHolder target;

  public RewindAdapter$ViewHolder_ViewBinding(RewindAdapter.ViewHolder target, View source) {
    this.target = target;

    target.showName = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showName'", TypeFacedTextView.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTime'", TypeFacedTextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTime'", TypeFacedTextView.class);
    target.instance_description = Utils.findRequiredViewAsType(source, R.id.instance_description, "field 'instance_description'", TypeFacedTextView.class);
    target.vuMeterView = Utils.findRequiredViewAsType(source, R.id.vumeter, "field 'vuMeterView'", VuMeterView.class);
    // The view with id R.id.items is held as mainView, the row container whose click starts
    // playback.
    target.mainView = Utils.findRequiredViewAsType(source, R.id.items, "field 'mainView'", RelativeLayout.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status_icon_view, "field 'mStatusView'", RelativeLayout.class);
    // mFlowIcon is the view with id R.id.playing_status_status_icon, and the program popup menu is
    // anchored to it.
    target.mFlowIcon = Utils.findRequiredViewAsType(source, R.id.playing_status_status_icon, "field 'mFlowIcon'", ImageView.class);
    target.mDownloadableIcon = Utils.findRequiredViewAsType(source, R.id.downloadable_icon, "field 'mDownloadableIcon'", ImageView.class);
    target.mDownloadableIconView = Utils.findRequiredViewAsType(source, R.id.downloadable_icon_view, "field 'mDownloadableIconView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RewindAdapter.ViewHolder target = this.target;
    // target is cleared before its fields, so a repeated unbind() fails at once and does not null
    // the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
