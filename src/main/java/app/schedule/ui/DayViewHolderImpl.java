/*
 * Concrete header holder: adapter.super(itemView) ties the inner DayViewHolder to the given
 * ScheduleAdapter, which is also kept.
 */
package app.schedule.ui;

import android.view.View;

class DayViewHolderImpl extends ScheduleAdapter.DayViewHolder {

    final ScheduleAdapter adapter;

    DayViewHolderImpl(final ScheduleAdapter adapter, final View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }
}
