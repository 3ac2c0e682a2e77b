/*
 * Connects FeedbackActivity's view fields to the views under a given root. The constructor looks
 * each field's view up by id in source and casts it to the field's type; unbind sets them all back
 * to null. Every lookup is required, so a layout lacking one of these ids, or holding a view of
 * another type there, fails construction. The error names the field through the description
 * string. unbind works once: it drops its target reference first, and a second call throws
 * IllegalStateException.
 */
package com.nortaro;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedEditText;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.searchablespinner.SearchableSpinner;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Fills all twelve bound fields of target from the views under source.
   */
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgramSearchSpinner = Utils.findRequiredViewAsType(source, R.id.search_spinner, "field 'mProgramSearchSpinner'", SearchableSpinner.class);
    target.mImageAttach = Utils.findRequiredViewAsType(source, R.id.text_view_attach, "field 'mImageAttach'", ImageView.class);
    target.mAudioAttach = Utils.findRequiredViewAsType(source, R.id.audio_attach, "field 'mAudioAttach'", ImageView.class);
    target.nameET = Utils.findRequiredViewAsType(source, R.id.user_field, "field 'nameET'", TypeFacedEditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.user_email_field, "field 'emailEt'", TypeFacedEditText.class);
    target.mSubjectAutoET = Utils.findRequiredViewAsType(source, R.id.text_view_auto_name, "field 'mSubjectAutoET'", EditText.class);
    target.mobileNumberEt = Utils.findRequiredViewAsType(source, R.id.user_mobile, "field 'mobileNumberEt'", TypeFacedEditText.class);
    target.feedbackTextEt = Utils.findRequiredViewAsType(source, R.id.feedback_message, "field 'feedbackTextEt'", TypeFacedEditText.class);
    target.mAttachmentInfo = Utils.findRequiredViewAsType(source, R.id.image_label, "field 'mAttachmentInfo'", TypeFacedTextView.class);
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitButton'", TypeFacedButton.class);
    target.ccp = Utils.findRequiredViewAsType(source, R.id.ccp_widget, "field 'ccp'", CountryCodePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // The check relies on target being nulled below, which is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity object from holding on to its views after unbinding.
    target.mToolbar = null;
    target.mProgramSearchSpinner = null;
    target.mImageAttach = null;
    target.mAudioAttach = null;
    target.nameET = null;
    target.emailEt = null;
    target.mSubjectAutoET = null;
    target.mobileNumberEt = null;
    target.feedbackTextEt = null;
    target.mAttachmentInfo = null;
    target.mSubmitButton = null;
    target.ccp = null;
  }
}
