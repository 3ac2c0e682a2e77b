/*
 * Connects the view fields of FeedbackSignInctivity to views under a given root. The constructor
 * looks up each id with Utils.findRequiredViewAsType, which throws when a view is missing or of
 * the wrong class. unbind sets the same fields back to null. Each instance serves one target, and
 * unbind can succeed only once.
 */
package com.nortaro;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedEditText;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.searchablespinner.SearchableSpinner;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind(this) in the activity's onCreate finds this class by name and calls the
 * constructor, using the activity's window decor view as the source.
 */
public class FeedbackSignInctivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null state is how a second unbind is detected.
   */
  private FeedbackSignInctivity target;

  public FeedbackSignInctivity_ViewBinding(FeedbackSignInctivity target, View source) {
    this.target = target;

    // The quoted field name appears in the exception raised when the id is missing or the view has
    // another class.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgramSearchSpinner = Utils.findRequiredViewAsType(source, R.id.programSearchSpinner, "field 'mProgramSearchSpinner'", SearchableSpinner.class);
    target.mImageAttach = Utils.findRequiredViewAsType(source, R.id.imageAttach, "field 'mImageAttach'", ImageView.class);
    target.mAudioAttach = Utils.findRequiredViewAsType(source, R.id.audioAttach, "field 'mAudioAttach'", ImageView.class);
    target.nameET = Utils.findRequiredViewAsType(source, R.id.nameET, "field 'nameET'", TypeFacedEditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.emailET, "field 'emailEt'", TypeFacedEditText.class);
    target.mSubjectAutoET = Utils.findRequiredViewAsType(source, R.id.subjectAutoET, "field 'mSubjectAutoET'", EditText.class);
    target.mobileNumberEt = Utils.findRequiredViewAsType(source, R.id.mobileNumberET, "field 'mobileNumberEt'", TypeFacedEditText.class);
    target.feedbackTextEt = Utils.findRequiredViewAsType(source, R.id.feedbackText, "field 'feedbackTextEt'", TypeFacedEditText.class);
    target.mAttachmentInfo = Utils.findRequiredViewAsType(source, R.id.attachmentInfo, "field 'mAttachmentInfo'", TypeFacedTextView.class);
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mSubmitButton'", TypeFacedButton.class);
  }

  @Override
  public void unbind() {
    FeedbackSignInctivity target = this.target;
    // target is cleared before the fields, so a repeated call throws instead of clearing them
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field of the activity is null, so any later code using these views
    // must allow for that.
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
  }
}
