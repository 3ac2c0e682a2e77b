/*
 * Shows course slots as logo images and opens a course screen when one is tapped. Glide loads each
 * row's image from its ProgramSlot. A tap checks the network, stores the slot in App as the
 * selected course, and starts CoursesActivity with the slot's getDetails() as the "url" extra. It
 * then closes the hosting dialog if one was passed in. The adapter keeps the caller's list itself,
 * so later changes to that list are what it shows.
 */
package com.nortaro.adapters;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.CoursesActivity;
import com.nortaro.R;
import com.nortaro.fragments.CourseDialogFragment;
import com.nortaro.models.ProgramSlot;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    Activity activity;

    private ArrayList<ProgramSlot> items;
    CourseDialogFragment dialog;

    public CourseAdapter(ArrayList<ProgramSlot> items, Activity activity, CourseDialogFragment dialog) {
        this.items = items;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492909, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads the value from getDuration() as the logo, so that value must be an image
        // source such as a URL.
        Glide.with(activity).load(items.get(position).getDuration()).into(holder.courseLogo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.course_logo)
        ImageView courseLogo;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            courseLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!App.isNetworkAvailable(activity)) {
                        return;
                    }
                    // getAdapterPosition() returns -1 (NO_POSITION) while the row is being removed
                    // or rebound, and the list may have shrunk, so both bounds are checked before
                    // indexing.
                    if (getAdapterPosition() < items.size() && getAdapterPosition() >= 0) {
                        ProgramSlot currentCourse = items.get(getAdapterPosition());
                        if (currentCourse != null) {

                            // The selection is stored in App before CoursesActivity starts, so it
                            // is already set when that activity is created.
                            App.setSelectedCourse(currentCourse);
                            Intent intent = new Intent(activity, CoursesActivity.class);
                            intent.putExtra("url", currentCourse.getDetails());
                            activity.startActivity(intent);

                        }

                        // The dialog is dismissed even when the slot at that position is null and
                        // nothing was opened.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }
}
