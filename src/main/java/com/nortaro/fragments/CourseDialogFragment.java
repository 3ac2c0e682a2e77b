/*
 * Shows the course list from App.getCourses() in a vertical RecyclerView inside a titleless
 * dialog, and blurs the screen behind it with a BlurDialogEngine that the lifecycle methods drive:
 * created and configured with each view, then told about resume, dismiss and destroy.
 */
package com.nortaro.fragments;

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

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.adapters.CourseAdapter;
import com.nortaro.models.ProgramSlot;

import java.util.ArrayList;
import java.util.List;

public class CourseDialogFragment extends DialogFragment {
    public static CourseDialogFragment newInstance() {
        return new CourseDialogFragment();
    }
    /**
     * Reused across calls: showCourses empties and refills this same list, and the adapter
     * receives it cast to ArrayList, which holds because it is created as one.
     */
    public List<ProgramSlot> courses = new ArrayList<>();
    @BindView(R.id.rv_course) RecyclerView mCourseRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    CourseAdapter adapter;
    private BlurDialogEngine courseHelper;

    private void showCourses(List<ProgramSlot> data) {
        courses.clear();
        courses.addAll(data);
        // A new adapter is created and attached on each call, and this fragment is passed to it as
        // well.
        adapter = new CourseAdapter((ArrayList) courses, getActivity(), this);
        mCourseRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        ButterKnife.bind(this, view);
        // courseHelper is created with each view, configured here, and then called in onResume
        // as well as onDismiss and onDestroy.
        courseHelper = new BlurDialogEngine(getActivity());
        // Blur radius 5 applied after shrinking the captured screen by a factor of 9, rendered
        // with RenderScript and covering the action bar too.
        courseHelper.setBlurRadius(5);
        courseHelper.setDownScaleFactor(9.0F);
        courseHelper.debug(false);
        courseHelper.setBlurActionBar(true);
        courseHelper.setUseRenderScript(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mCourseRecyclerView.setLayoutManager(layoutManager);
        mCourseRecyclerView.setHasFixedSize(true);
        showCourses(App.getCourses());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        courseHelper.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        courseHelper.onDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine is told whether this instance is retained across configuration changes.
        courseHelper.onResume(getRetainInstance());
    }
}
