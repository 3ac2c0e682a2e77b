/*
 * Assigns each view field of a DonateNativeActivity from the inflated layout and clears them all
 * on unbind. The constructor looks up fourteen views by id: the toolbar, the text views for UPI,
 * bank and transfer details, the copy, share and pay buttons, and the two copy icon buttons.
 * findRequiredViewAsType throws when a view is absent or of another type, naming the field in its
 * message. unbind drops the stored target first, so a second call throws IllegalStateException,
 * then sets every view field to null.
 */
package com.nortaro;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedTextView;

public class DonateNativeActivity_ViewBinding implements Unbinder {
  private DonateNativeActivity target;

  /**
   * source must already hold the inflated layout, which is why onCreate binds only after
   * setContentView; the listeners attached in loadAccountDetails rely on these fields being
   * non-null.
   */
  @UiThread
  public DonateNativeActivity_ViewBinding(DonateNativeActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.donate_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUPIID = Utils.findRequiredViewAsType(source, R.id.upi_id, "field 'mUPIID'", TypeFacedTextView.class);
    target.mUPINAME = Utils.findRequiredViewAsType(source, R.id.upi_name, "field 'mUPINAME'", TypeFacedTextView.class);
    target.mBankAddress = Utils.findRequiredViewAsType(source, R.id.bank_address, "field 'mBankAddress'", TypeFacedTextView.class);
    target.mBankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'mBankName'", TypeFacedTextView.class);
    target.mAccountName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mAccountName'", TypeFacedTextView.class);
    target.mAccountNumber = Utils.findRequiredViewAsType(source, R.id.account_number, "field 'mAccountNumber'", TypeFacedTextView.class);
    target.mIfsc = Utils.findRequiredViewAsType(source, R.id.ifsc, "field 'mIfsc'", TypeFacedTextView.class);
    target.mCopyAccountDetails = Utils.findRequiredViewAsType(source, R.id.copy_account_details, "field 'mCopyAccountDetails'", TypeFacedButton.class);
    target.mShareTransferReceiptButton = Utils.findRequiredViewAsType(source, R.id.button_share_transfer_details, "field 'mShareTransferReceiptButton'", TypeFacedButton.class);
    target.mPayViaUPI = Utils.findRequiredViewAsType(source, R.id.button_pay_via_upi, "field 'mPayViaUPI'", TypeFacedButton.class);
    target.mCopyAccountIButton = Utils.findRequiredViewAsType(source, R.id.copy_account_ibutton, "field 'mCopyAccountIButton'", ImageButton.class);
    target.mCopyUPIIButton = Utils.findRequiredViewAsType(source, R.id.copy_upi_ibutton, "field 'mCopyUPIIButton'", ImageButton.class);
    target.mTransferDescription = Utils.findRequiredViewAsType(source, R.id.transfer_description, "field 'mTransferDescription'", TypeFacedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DonateNativeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is cleared here, so a view added to or removed from
    // one list must be changed in the other as well.
    target.mToolbar = null;
    target.mUPIID = null;
    target.mUPINAME = null;
    target.mBankAddress = null;
    target.mBankName = null;
    target.mAccountName = null;
    target.mAccountNumber = null;
    target.mIfsc = null;
    target.mCopyAccountDetails = null;
    target.mShareTransferReceiptButton = null;
    target.mPayViaUPI = null;
    target.mCopyAccountIButton = null;
    target.mCopyUPIIButton = null;
    target.mTransferDescription = null;
  }
}
