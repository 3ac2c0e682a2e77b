/*
 * Lists ScheduleEntry rows under sticky day headers. getHeaderId gives each row its entry's
 * dayIndex, which groups the rows, and onBindHeaderViewHolder labels each group with the entry's
 * day name. Each row shows a name, description, start and end times and two status icons. Holders
 * are inner classes, so they are built through the Impl subclasses and reach the adapter's context
 * and getItem directly, and tapping a row sends its entry as JSON to ScheduleDetailActivity.
 */
package app.schedule.ui;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.ScheduleDetailActivity;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.ScheduleEntry;
import com.nortaro.utils.TypeFacedTextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ProgramViewHolder> implements StickyHeaderAdapter<ScheduleAdapter.DayViewHolder> {
    /**
     * The list is held by reference, not copied, so getItemCount and every bind read its current
     * contents.
     */
    List<ScheduleEntry> items;
    public Context context;

    public ScheduleAdapter(Context context, List<ScheduleEntry> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal dayIndex values go under one header.
        return getItem(position).dayIndex;
    }


    public ScheduleEntry getItem(int position) {
        // An out-of-range position throws from the list's get.
        return items.get(position);
    }

    @Override
    public ScheduleAdapter.DayViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131492997, parent, false);
        return new DayViewHolderImpl(this, view);
    }

    @Override
    public void onBindHeaderViewHolder(ScheduleAdapter.DayViewHolder viewholder, int position) {
        // An English locale keeps the uppercase form independent of the device locale.
        viewholder.dayView.setText(getItem(position).day.toUpperCase(new Locale("en")));
    }
    /**
     * This is a non-static inner class; DayViewHolderImpl supplies the enclosing adapter instance.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        TypeFacedTextView dayView;

        DayViewHolder(View itemView) {
            super(itemView);
            dayView = (TypeFacedTextView) itemView.findViewById(R.id.schedule_day);
        }
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        TypeFacedTextView nameView = holder.nameView;
        TypeFacedTextView descriptionView = holder.descriptionView;
        TypeFacedTextView startTime = holder.startTime;

        TypeFacedTextView endTime = holder.endTime;
        ImageView reminderIcon = holder.reminderIcon;
        ImageView playingIcon = holder.playingIcon;


        nameView.setText(getItem(position).name);
        descriptionView.setText(getItem(position).getInstance_description());
        // The start and end strings are parsed with App's date-time-zone formatter and reprinted
        // with its time formatter.
        startTime.setText(App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(getItem(position).starts)));
        endTime.setText(App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(getItem(position).ends)));

        // setVisibility takes an int, so isPlaying and isReminderSet return visibility constants,
        // not booleans.
        playingIcon.setVisibility(getItem(position).isPlaying());
        reminderIcon.setVisibility(getItem(position).isReminderSet());
        // Listeners are set again on every bind, replacing those of the recycled view; both just
        // show a fixed toast.
        playingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.showStyledToast(MessageLevel.Info.getCode(),context, "Current Program");
            }
        });
        reminderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.showStyledToast(MessageLevel.Info.getCode(),context, "Reminder Set");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131492998, parent, false);
        // ProgramViewHolderImpl supplies the enclosing adapter that the inner holder class needs.
        return new ProgramViewHolderImpl(this, view);
    }

    public class ProgramViewHolder extends RecyclerView.ViewHolder {
        TypeFacedTextView startTime, endTime;
        TypeFacedTextView nameView, descriptionView;
        ImageView playingIcon, reminderIcon;
        AppCompatImageView colorBar;

        /**
         * This runs once per holder, so work done here is not repeated on each bind.
         */
        ProgramViewHolder(View itemView) {
            super(itemView);
            startTime = (TypeFacedTextView) itemView.findViewById(R.id.tv_start_time);
            colorBar = (AppCompatImageView) itemView.findViewById(R.id.v_color_strip);
            endTime = (TypeFacedTextView) itemView.findViewById(R.id.tv_end_time);
            reminderIcon = (ImageView) itemView.findViewById(R.id.iv_reminder);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing);
            nameView = (TypeFacedTextView) itemView.findViewById(R.id.tv_program_name);
            descriptionView = (TypeFacedTextView) itemView.findViewById(R.id.tv_program_description);
            // colorBar's background must be a GradientDrawable; its theme tint is set once here,
            // so every row gets the same color.
            GradientDrawable bgShape = (GradientDrawable)colorBar.getBackground();
            bgShape .setColor(ReminderUtils.resolveThemeColor(2130969211, context));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or rebound has no position to look up.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Gson serializer = new Gson();
                    // The entry is looked up from getAdapterPosition() at click time, not the position that was
                    // bound. It is sent as JSON under the "program" key.
                    String program = serializer.toJson(getItem(ProgramViewHolder.this.getAdapterPosition()), ScheduleEntry.class);
                    // The activity is started through the adapter's context, so it uses whatever
                    // context the adapter was built with.
                    context.startActivity(new Intent(context, ScheduleDetailActivity.class).putExtra("program", program));

                }
            });

        }

    }
}
