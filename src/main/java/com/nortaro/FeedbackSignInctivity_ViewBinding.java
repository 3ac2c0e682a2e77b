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

import z0.c_2;

/**
 * Assigns each bound field of FeedbackSignInctivity from the inflated layout, by view id and
 * expected view class.
 */
public class FeedbackSignInctivity_ViewBinding implements Unbinder {
  private FeedbackSignInctivity target;

  public FeedbackSignInctivity_ViewBinding(FeedbackSignInctivity target, View source) {
    this.target = target;

    target.mToolbar = c_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgramSearchSpinner = c_2.c(source, R.id.programSearchSpinner, "field 'mProgramSearchSpinner'", SearchableSpinner.class);
    target.mImageAttach = c_2.c(source, R.id.imageAttach, "field 'mImageAttach'", ImageView.class);
    target.mAudioAttach = c_2.c(source, R.id.audioAttach, "field 'mAudioAttach'", ImageView.class);
    target.nameET = c_2.c(source, R.id.nameET, "field 'nameET'", TypeFacedEditText.class);
    // Ids don't always follow field names: emailEt reads R.id.emailET and feedbackTextEt reads
    // R.id.feedbackText. Renaming an id means editing the matching line here.
    target.emailEt = c_2.c(source, R.id.emailET, "field 'emailEt'", TypeFacedEditText.class);
    target.mSubjectAutoET = c_2.c(source, R.id.subjectAutoET, "field 'mSubjectAutoET'", EditText.class);
    target.mobileNumberEt = c_2.c(source, R.id.mobileNumberET, "field 'mobileNumberEt'", TypeFacedEditText.class);
    target.feedbackTextEt = c_2.c(source, R.id.feedbackText, "field 'feedbackTextEt'", TypeFacedEditText.class);
    target.mAttachmentInfo = c_2.c(source, R.id.attachmentInfo, "field 'mAttachmentInfo'", TypeFacedTextView.class);
    target.mSubmitButton = c_2.c(source, R.id.submitButton, "field 'mSubmitButton'", TypeFacedButton.class);
  }
}
