/*
 * Fills TimerDialogFragment's six bound fields with the views under the given root that have their
 * ids, checked against each field's type; a missing or mistyped view raises an exception that
 * names the field. unbind nulls all six fields and throws if it is called a second time.
 */
package com.nortaro.fragments;

import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortaro.R;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedCheckBox;

public class TimerDialogFragment_ViewBinding implements Unbinder {
  private TimerDialogFragment target;

  @UiThread
  public TimerDialogFragment_ViewBinding(TimerDialogFragment target, View source) {
    this.target = target;

    target.mCurrentPgmCheckBox = Utils.findRequiredViewAsType(source, R.id.current_program_checkbox, "field 'mCurrentPgmCheckBox'", TypeFacedCheckBox.class);
    // Each lookup needs the view to exist in the dialog layout; there is no optional binding here.
    target.mHourPicker = Utils.findRequiredViewAsType(source, R.id.hour_picker, "field 'mHourPicker'", NumberPicker.class);
    target.mMinutePicker = Utils.findRequiredViewAsType(source, R.id.minute_picker, "field 'mMinutePicker'", NumberPicker.class);
    target.mSetButton = Utils.findRequiredViewAsType(source, R.id.set_button, "field 'mSetButton'", TypeFacedButton.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBackButton'", TypeFacedButton.class);
    target.mEnableSwitch = Utils.findRequiredViewAsType(source, R.id.timer_enable_switch, "field 'mEnableSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimerDialogFragment target = this.target;
    // target is cleared before the fields, so this check stops a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentPgmCheckBox = null;
    target.mHourPicker = null;
    target.mMinutePicker = null;
    target.mSetButton = null;
    target.mBackButton = null;
    target.mEnableSwitch = null;
  }
}
