// Stand-in for header-decor's ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter (header-decor 0.2.x),
// which is not served here.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /** Items that return the same id share one header; -1 means no header. */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
