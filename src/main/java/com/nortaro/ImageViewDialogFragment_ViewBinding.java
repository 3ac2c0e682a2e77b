/*
 * Binds the image view and share button of ImageViewDialogFragment from the fragment's inflated
 * view, and unbind sets both back to null. A second unbind throws IllegalStateException.
 */
package com.nortaro;

import android.view.View;

import butterknife.Unbinder;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nortaro.utils.TypeFacedButton;

import butterknife.internal.Utils;

public class ImageViewDialogFragment_ViewBinding implements Unbinder {
  private ImageViewDialogFragment target;

  public ImageViewDialogFragment_ViewBinding(ImageViewDialogFragment target, View source) {
    this.target = target;

    // Looked up under the source view, which is the view inflated in onCreateView and passed to
    // ButterKnife.bind(this, view). A missing id or wrong class throws here.
    target.subsamplingScaleImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'subsamplingScaleImageView'", SubsamplingScaleImageView.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'mShareButton'", TypeFacedButton.class);
  }

  @Override
  public void unbind() {
    ImageViewDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subsamplingScaleImageView = null;
    target.mShareButton = null;
  }
}
