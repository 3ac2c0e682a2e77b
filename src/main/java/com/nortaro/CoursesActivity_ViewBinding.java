/*
 * Fills CoursesActivity's three view fields by id from a given root view and clears them again on
 * unbind. Each lookup fails if its view is missing or of the wrong type.
 */
package com.nortaro;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

public class CoursesActivity_ViewBinding implements Unbinder {
    private CoursesActivity target;

    public CoursesActivity_ViewBinding(CoursesActivity coursesActivity, View view) {
        this.target = coursesActivity;
        // The ids match the BindView annotations on the activity's fields.
        coursesActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        coursesActivity.mProgressPin = Utils.findRequiredViewAsType(view, R.id.aviProgressBar, "field 'mProgressPin'", AVLoadingIndicatorView.class);
        coursesActivity.mWebView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        CoursesActivity target = this.target;
        // Unbinding works only once; a second call finds the target cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mProgressPin = null;
        target.mWebView = null;
    }
}
