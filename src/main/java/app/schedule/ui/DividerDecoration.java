/*
 * Draws a divider line after each item of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves room for the line and onDraw paints it into that room: across the list
 * for vertical lists, down it for horizontal ones. One drawable, loaded and tinted from the theme
 * in the constructor, is shared by every item.
 */
package app.schedule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.utils.ReminderUtils;

public class DividerDecoration extends
        RecyclerView.ItemDecoration {
    private static final int[] attrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public DividerDecoration(Context context) {
        // The drawable must be a GradientDrawable, since the next line casts it in order to tint
        // it.
        divider= context.getResources().getDrawable(2131231410);
        ((GradientDrawable)divider).setColor(ReminderUtils.resolveThemeColor(2130969230,context));
    }



    private int getOrientation(RecyclerView parent) {
        try {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return mLayoutManager.getOrientation();
        } catch(ClassCastException e){
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(getOrientation(parent) ==
                LinearLayoutManager.VERTICAL) {
            // Space goes below each item for vertical lists and to its right otherwise, matching
            // where onDraw places the line.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // A vertical list's dividers are horizontal lines, hence drawHorizontal here.
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top=parent.getPaddingTop();
        final int bottom=parent.getHeight()-parent.getPaddingBottom();
        final int left=parent.getPaddingLeft();
        final int right=parent.getWidth()-parent.getPaddingRight();
        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            RecyclerView.LayoutParams params=(RecyclerView.LayoutParams)child.getLayoutParams();
            // The line starts at the child's right edge plus its margin and is kept inside the
            // left padding; this mirrors drawHorizontal.
            int loNew= Math.max(left,(child.getRight()+params.rightMargin));
            final int hiNew= Math.min(right,(divider.getIntrinsicWidth()+loNew));

            divider.setBounds(loNew, top, hiNew, bottom);
            divider.draw(c);
        }
    }
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int top=parent.getPaddingTop();
        final int bottom=parent.getHeight()-parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: child bottom 200, margin 8, intrinsic height 2 and padded bottom 1000 give
            // bounds 208 to 210; a start at 999 is cut to 999 to 1000.
            final int loNew= Math.max(top,(child.getBottom()+params.bottomMargin));
            final int hiNew= Math.min(bottom,(divider.getIntrinsicHeight()+loNew));
            // Bounds are set for each child before its draw because the single drawable is reused.
            divider.setBounds(left, loNew, right, hiNew);
            divider.draw(c);
        }
    }

}
