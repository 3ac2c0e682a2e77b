// Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (VuMeterView 1.0.17), which is not served here.
// A plain View drawing a few bars that jump while playing and lie flat once stopped.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    public static final int STATE_PLAYING = 0;
    public static final int STATE_STOPPED = 2;

    private static final int BLOCK_NUMBER = 3;
    private static final int FRAME_DELAY_MS = 80;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private final float[] mLevels = new float[BLOCK_NUMBER];
    private int mState = STATE_STOPPED;
    private float mBlockSpacing;

    public VuMeterView(Context context) {
        super(context);
        init();
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VuMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.BLACK);
        mBlockSpacing = 2 * getResources().getDisplayMetrics().density;
    }

    /** Starts the bars moving again. */
    public void resume(boolean animate) {
        mState = STATE_PLAYING;
        invalidate();
    }

    /** Stops the bars; they drop to the bottom. */
    public void stop(boolean withAnimation) {
        mState = STATE_STOPPED;
        for (int i = 0; i < BLOCK_NUMBER; i++) {
            mLevels[i] = 0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float blockWidth = (width - mBlockSpacing * (BLOCK_NUMBER - 1)) / BLOCK_NUMBER;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BLOCK_NUMBER; i++) {
            if (mState == STATE_PLAYING) {
                mLevels[i] = 0.2f + 0.8f * mRandom.nextFloat();
            }
            float left = getPaddingLeft() + i * (blockWidth + mBlockSpacing);
            canvas.drawRect(left, bottom - height * mLevels[i], left + blockWidth, bottom, mPaint);
        }
        if (mState == STATE_PLAYING) {
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }
}
