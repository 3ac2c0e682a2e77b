/*
 * Binds the four views of a notification row into NotificationAdapter.ViewHolder: the title, body
 * and time text views and the image. The constructor looks each view up by id and type and throws,
 * naming the field, if one is absent or has another type. unbind() clears them again.
 */
package com.nortaro.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.nortaro.R;
import com.nortaro.utils.TypeFacedTextView;

import butterknife.internal.Utils;

public class NotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.ViewHolder target;

  public NotificationAdapter$ViewHolder_ViewBinding(NotificationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mNotificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'mNotificationTitle'", TypeFacedTextView.class);
    target.mNotificationBody = Utils.findRequiredViewAsType(source, R.id.notification_body, "field 'mNotificationBody'", TypeFacedTextView.class);
    target.mNotificationTime = Utils.findRequiredViewAsType(source, R.id.notification_time, "field 'mNotificationTime'", TypeFacedTextView.class);
    target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.notification_image, "field 'mNotificationImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NotificationAdapter.ViewHolder target = this.target;
    // A second unbind() throws because target is nulled on the first call. The holder's fields are
    // nulled only after that guard, which lets the views be released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationTitle = null;
    target.mNotificationBody = null;
    target.mNotificationTime = null;
    target.mNotificationImage = null;
  }
}
