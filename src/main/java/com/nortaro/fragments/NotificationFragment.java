/*
 * Shows the notification list fetched from the API for the current user and selected station, and
 * resets the badge count in MainActivity while the list is visible. Every reload goes through
 * refresh, which cancels any pending run of refreshTask and runs it now; the task loads and
 * schedules itself again, so one cycle runs from the latest refresh. Loaded data is copied into
 * the notifications list, which the adapter built on the first load keeps reading. onPause cancels
 * the cycle and leaves the event bus, and onResume refreshes and rejoins it.
 */
package com.nortaro.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.NotificationActivity;
import com.nortaro.R;
import com.nortaro.adapters.NotificationAdapter;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.NotificationData;

import java.util.ArrayList;
import java.util.List;

import app.schedule.ui.DividerDecoration;

import ui.fragments.BaseFragment;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Notification list that reloads on resume, on pull-to-refresh, on network-state or refresh bus
 * events, and then every 10 minutes while resumed.
 */
public class NotificationFragment extends BaseFragment {
    /**
     * Returns without a request when the network is down or the fragment is detached. The request
     * is asynchronous; Retrofit delivers the callbacks on the main thread, where the spinner is
     * cleared on every outcome and the list changes only when a body arrives, so a failed or empty
     * response keeps the old entries.
     */
    private void loadNotifications(){
        if(!App.isNetworkAvailable(getActivity())) return;
        if (getActivity() == null) return;
        mSwipeRefreshView.setRefreshing(true);
        // Query: user id, selected station id, instance id, version code and version name, the
        // numbers sent as strings.
        Call<List<NotificationData>> call = App.getApiService().pullNotifications(App.getUserId(),
                String.valueOf(App.getSelectedStation().stationId), App.getOrCreateInstanceId(),
                String.valueOf(App.getVersionCode(getActivity())),
                App.getVersionName(getActivity()));
        call.enqueue(new Callback<List<NotificationData>>() {
            @Override
            public void onResponse(Call<List<NotificationData>> call, Response<List<NotificationData>> response) {
                mSwipeRefreshView.setRefreshing(false);
                if(response!=null && response.body()!=null) {
                    mSwipeRefreshView.setRefreshing(false);
                    showNotifications(response.body());
                }
            }
            @Override
            public void onFailure(Call<List<NotificationData>> call, Throwable t) {
                mSwipeRefreshView.setRefreshing(false);
            }
        });

    }

    /**
     * The list is refilled in place so the adapter, which holds this same object, sees the new
     * rows; the first load creates and attaches the adapter and later loads only notify it.
     */
    private void showNotifications(List<NotificationData> data) {
        notifications.clear();
        notifications.addAll(data);
        if (adapter == null) {
            mNotificationRecyclerView.setLayoutManager(layoutManager);
            adapter = new NotificationAdapter((ArrayList) notifications, getActivity());
            mNotificationRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (getActivity() == null) return;
        // The badge is reset only when the fragment is marked visible to the user; the cast needs
        // MainActivity as host.
        if (getUserVisibleHint()) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setNotificationCount(0);
            }
        }
    }

    private static final String className = NotificationActivity.class.getName();
    /**
     * Must be changed in place, never reassigned, since the adapter keeps a reference to it.
     */
    public List<NotificationData> notifications = new ArrayList<>();
    NotificationAdapter adapter;
    @BindView(R.id.recycler_notification) RecyclerView mNotificationRecyclerView;
    @BindView(R.id.mSwipeRefreshView) SwipeRefreshLayout mSwipeRefreshView;
    RecyclerView.LayoutManager layoutManager;
    View rootView;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and
     * refreshTask runs there.
     */
    Handler handler = new Handler();
    /**
     * Cancelling first keeps at most one pending run: a refresh 3 minutes into a cycle loads now
     * and restarts the 10-minute wait from then.
     */
    void refresh() {
        stopAutoRefresh();
        refreshTask.run();
    }

    void stopAutoRefresh() {
        handler.removeCallbacks(refreshTask);
    }


    /**
     * Catching errors from loadNotifications lets the reschedule below run anyway, so the cycle
     * survives a failed load.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                 loadNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 1000 * 60 * 10 = 600000 ms.
            handler.postDelayed(this, 1000 * 60 * 10); // refresh in 10 minutes
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.inflateView(R.layout.fragment_notification, inflater, container);
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        // The same layout manager is set again when showNotifications first attaches the adapter.
        mNotificationRecyclerView.setLayoutManager(layoutManager);
        mNotificationRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mNotificationRecyclerView.setHasFixedSize(true);
        // A pull runs refresh, which also restarts the 10-minute cycle.
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        return rootView;
    }

    /**
     * Delivered on the main thread and only while resumed, since registration spans onResume to
     * onPause; both event types simply refresh.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BusEvent event) {
        if (event.type == EventType.NetworkState) {
            refresh();
        } else if (event.type == EventType.RefreshNotificationData) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The 10-minute cycle stops while paused; onResume's refresh starts it again.
        stopAutoRefresh();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Paired with the unregister in onPause; EventBus throws if the same subscriber registers
        // twice, so the pair must stay balanced.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setNotificationCount(0);
            }
        }
    }
}
