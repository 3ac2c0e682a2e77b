// Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (VuMeterView 1.0.17), which is not served here.
// A plain View that keeps whether its callers set it playing (resume) or stopped (stop).
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
    private boolean playing;

    /**
     * Draws and animates nothing, unlike the library view.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume(boolean animate) {
        playing = true;
    }

    public void stop(boolean withAnimation) {
        playing = false;
    }
}
