// Stand-in for header-decor's ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration (header-decor 0.2.x),
// which is not served here; written against AndroidX RecyclerView.
// Reserves room above the first item of each header id and draws that header over the list, pinned at the top.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> mHeaderCache = new HashMap<>();
    private final StickyHeaderAdapter mAdapter;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    /** Drops the built headers, so they are made again from the adapter's current data. */
    public void invalidateCache() {
        mHeaderCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && showHeaderAboveItem(position)) {
            View header = getHeader(parent, position).itemView;
            headerHeight = header.getHeight();
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private boolean showHeaderAboveItem(int position) {
        return position == 0 || mAdapter.getHeaderId(position - 1) != mAdapter.getHeaderId(position);
    }

    private boolean hasHeader(int position) {
        return mAdapter.getHeaderId(position) != NO_HEADER_ID;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long key = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaderCache.get(key);
        if (holder != null) {
            return holder;
        }
        holder = mAdapter.onCreateHeaderViewHolder(parent);
        final View header = holder.itemView;
        mAdapter.onBindHeaderViewHolder(holder, position);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        mHeaderCache.put(key, holder);
        return holder;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        long previousHeaderId = NO_HEADER_ID;
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);
            if (adapterPos == RecyclerView.NO_POSITION || !hasHeader(adapterPos)) {
                continue;
            }
            long headerId = mAdapter.getHeaderId(adapterPos);
            if (headerId == previousHeaderId) {
                continue;
            }
            // The first visible row of each header id draws it: pinned at the top for the top row.
            previousHeaderId = headerId;
            View header = getHeader(parent, adapterPos).itemView;
            canvas.save();
            final int left = child.getLeft();
            final int top = getHeaderTop(parent, child, header, adapterPos, layoutPos);
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        int headerHeight = header.getHeight();
        int top = ((int) child.getY()) - headerHeight;
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentId = mAdapter.getHeaderId(adapterPos);
            // The next day's header pushes the pinned one up as it arrives.
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPosHere != RecyclerView.NO_POSITION) {
                    long nextId = mAdapter.getHeaderId(adapterPosHere);
                    if (nextId != currentId) {
                        final View next = parent.getChildAt(i);
                        final int offset = ((int) next.getY()) - (headerHeight + getHeader(parent, adapterPosHere).itemView.getHeight());
                        if (offset < 0) {
                            return offset;
                        }
                        break;
                    }
                }
            }
            top = Math.max(0, top);
        }
        return top;
    }
}
