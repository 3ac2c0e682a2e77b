/*
 * Looks up the toolbar, loading indicator and WebView in the inflated layout and assigns them to a
 * DonateActivity's fields, failing when a view is absent or of the wrong type. unbind clears those
 * fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.nortaro;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

public class DonateActivity_ViewBinding implements Unbinder {
  private DonateActivity target;

  @UiThread
  public DonateActivity_ViewBinding(DonateActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressPin = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'mProgressPin'", AVLoadingIndicatorView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    DonateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProgressPin = null;
    target.mWebView = null;
  }
}
