/*
 * Concrete row holder: adapter.super(itemView) ties the inner ProgramViewHolder to the given
 * ScheduleAdapter, which is also kept.
 */
package app.schedule.ui;

import android.view.View;

class ProgramViewHolderImpl extends ScheduleAdapter.ProgramViewHolder {

    final ScheduleAdapter adapter;

    ProgramViewHolderImpl(final ScheduleAdapter adapter, final View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }
}
