/*
 * Shows stations as logo tiles and switches the app's station when one is tapped. Glide loads each
 * tile's image from the stream's streamId, and the tile's title becomes its accessibility
 * description. A tap needs the network and a valid position. It selects the station through App
 * and posts a SwitchStation event on the default EventBus only when the station differs from the
 * current one. It then closes the hosting dialog if there is one.
 */
package com.nortaro.adapters;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.StationDialogFragment;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.StationStream;

import java.util.ArrayList;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

    StationDialogFragment dialog;
    Activity activity;
    private ArrayList<StationStream> items;

    public StationAdapter(ArrayList<StationStream> items, Activity activity, StationDialogFragment dialog) {
        this.items = items;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads streamId as the logo, so it must be an image source such as a URL.
        Glide.with(activity).load(items.get(position).streamId).into(holder.stationLogo);
        holder.stationLogo.setContentDescription(items.get(position).title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.station_logo)
        ImageView stationLogo;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            stationLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!App.isNetworkAvailable(activity)) {
                        return;
                    }
                    // Guards against NO_POSITION (-1) and against a list that shrank after the row
                    // was bound.
                    if (getAdapterPosition() < items.size() && getAdapterPosition() >= 0) {
                        StationStream currentStrem = items.get(getAdapterPosition());

                        // Tapping the station that is already selected changes nothing and posts
                        // no event. With no station selected yet, any tap selects one.
                        if (App.getSelectedStation() == null || App.getSelectedStation().stationId != currentStrem.stationId) {
                            App.selectStation(currentStrem);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.SwitchStation));
                        }

                        // The dialog is closed whether or not the station changed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }
}
