package com.nortaro;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import z0.c_2;

/**
 * Assigns the toolbar, progress indicator and WebView by layout id. ButterKnife.bind in onCreate
 * must finish before they are read.
 */
public class CoursesActivity_ViewBinding implements Unbinder {
    private CoursesActivity target;

    public CoursesActivity_ViewBinding(CoursesActivity coursesActivity, View view) {
        this.target = coursesActivity;
        coursesActivity.mToolbar = c_2.c(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        coursesActivity.mProgressPin = c_2.c(view, R.id.aviProgressBar, "field 'mProgressPin'", AVLoadingIndicatorView.class);
        coursesActivity.mWebView = c_2.c(view, R.id.webView, "field 'mWebView'", WebView.class);
    }
}
