// Stand-in for fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine (BlurDialogFragment 2.x), which is not served here.
// Plain: it keeps the settings and follows the dialog's lifecycle but draws no blur behind the dialog.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.util.Log;

public class BlurDialogEngine {
    private static final String TAG = BlurDialogEngine.class.getSimpleName();

    private Activity mHoldingActivity;
    private int mBlurRadius = 8;
    private float mDownScaleFactor = 4.0f;
    private boolean mDebugEnable = false;
    private boolean mBlurredActionBar = false;
    private boolean mUseRenderScript = false;
    private boolean mShown = false;

    public BlurDialogEngine(Activity holdingActivity) {
        mHoldingActivity = holdingActivity;
    }

    public void onResume(boolean retainedInstance) {
        mShown = true;
        if (mDebugEnable) {
            Log.d(TAG, "onResume retained=" + retainedInstance + " radius=" + mBlurRadius
                    + " downScale=" + mDownScaleFactor + " actionBar=" + mBlurredActionBar
                    + " renderScript=" + mUseRenderScript);
        }
    }

    public void onDismiss() {
        mShown = false;
    }

    public void onDestroy() {
        mShown = false;
        mHoldingActivity = null;
    }

    public void debug(boolean enable) {
        mDebugEnable = enable;
    }

    public void setBlurRadius(int radius) {
        if (radius >= 0) {
            mBlurRadius = radius;
        }
    }

    public void setDownScaleFactor(float factor) {
        if (factor >= 1.0f) {
            mDownScaleFactor = factor;
        } else {
            mDownScaleFactor = 1.0f;
        }
    }

    public void setBlurActionBar(boolean enable) {
        mBlurredActionBar = enable;
    }

    public void setUseRenderScript(boolean useRenderScript) {
        mUseRenderScript = useRenderScript;
    }
}
