// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView 2.1.3), which is not served here.
// A plain View (no indicator animation); the app only shows / hides it and starts view animations on it.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    /**
     * No indicator is drawn or animated here, unlike the library view.
     */
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
