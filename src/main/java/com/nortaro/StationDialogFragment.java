/*
 * Dialog listing the stations from App.getStations() in a vertical RecyclerView, with a
 * BlurDialogEngine blurring the activity behind it. onCreateView binds the views, sets up the
 * engine and fills the list. The resume, dismiss and destroy callbacks are passed on to the engine
 * so it can add and remove the blur.
 */
package com.nortaro;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.adapters.StationAdapter;
import com.nortaro.models.StationStream;

import java.util.ArrayList;
import java.util.List;

public class StationDialogFragment extends DialogFragment
{
    /**
     * updateStations replaces the contents of this list. The cast to ArrayList there holds only
     * while the field still refers to the ArrayList created here.
     */
    public List<StationStream> stations = new ArrayList<StationStream>();
    @BindView(R.id.station_recyclerView)
    RecyclerView mStationRecyclerView;
    StationAdapter stationAdapter;
    RecyclerView.LayoutManager layoutManager;
    private BlurDialogEngine sheetHelper;

    public static StationDialogFragment newInstance() {
        StationDialogFragment fragment = new StationDialogFragment();
        return fragment;
    }

    private void updateStations(List<StationStream> stationList) {
        stations.clear();
        stations.addAll(stationList);
        // A new adapter is created on every update, passing this fragment along with the list and
        // the activity.
        stationAdapter = new StationAdapter((ArrayList<StationStream>) stations, getActivity(), this);
        mStationRecyclerView.setAdapter(stationAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492900, container, false);
        ButterKnife.bind(this, view);

        // sheetHelper is assigned only here, and onResume, onDismiss and onDestroy all call it.
        sheetHelper = new BlurDialogEngine(getActivity());
        sheetHelper.setBlurRadius(5);
        sheetHelper.setDownScaleFactor(9.0F);
        sheetHelper.debug(false);
        sheetHelper.setBlurActionBar(true);
        sheetHelper.setUseRenderScript(true);

        layoutManager = new LinearLayoutManager(getActivity());
        mStationRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that content changes do not alter its own size.
        mStationRecyclerView.setHasFixedSize(true);

        updateStations(App.getStations());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sheetHelper.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the dialog's dismiss message before the fragment's view is torn down.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        sheetHelper.onDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the blur engine whether this fragment is retained across configuration changes.
        sheetHelper.onResume(getRetainInstance());

    }
}
