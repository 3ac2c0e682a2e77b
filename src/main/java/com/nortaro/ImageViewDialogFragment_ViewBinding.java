package com.nortaro;

import android.view.View;

import butterknife.Unbinder;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nortaro.utils.TypeFacedButton;

import z0.c_2;

/**
 * Binds the zoomable image to R.id.image and the share button to R.id.shareButton. Both ids come
 * from fragment_image_view_dialog, the layout inflated in onCreateView.
 */
public class ImageViewDialogFragment_ViewBinding implements Unbinder {
  private ImageViewDialogFragment target;

  public ImageViewDialogFragment_ViewBinding(ImageViewDialogFragment target, View source) {
    this.target = target;

    target.subsamplingScaleImageView = c_2.c(source, R.id.image, "field 'subsamplingScaleImageView'", SubsamplingScaleImageView.class);
    target.mShareButton = c_2.c(source, R.id.shareButton, "field 'mShareButton'", TypeFacedButton.class);
  }
}
