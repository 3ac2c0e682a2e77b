// Stand-in for fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine (BlurDialogFragment 2.x), which is not served here.
// Plain: the dialogs call it through their lifecycle, and it draws no blur behind them.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

public class BlurDialogEngine {

    /**
     * All methods are empty, so no blur is drawn, unlike the library engine.
     */
    public BlurDialogEngine(Activity holdingActivity) {
    }

    public void onResume(boolean retainedInstance) {
    }

    public void onDismiss() {
    }

    public void onDestroy() {
    }

    public void debug(boolean enable) {
    }

    public void setBlurRadius(int radius) {
    }

    public void setDownScaleFactor(float factor) {
    }

    public void setBlurActionBar(boolean enable) {
    }

    public void setUseRenderScript(boolean useRenderScript) {
    }
}
