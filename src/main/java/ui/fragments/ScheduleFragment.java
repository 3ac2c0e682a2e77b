/*
 * Shows the station's program schedule as a vertical list with sticky headers. The list is kept in
 * App's channel list: fetchSchedule requests it, converts and stores it there, and displayPrograms
 * copies it into the adapter's list. Refresh and network-state events trigger a new fetch. Each
 * display also looks for a deep-linked program to open.
 */
package ui.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.ScheduleDetailActivity;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.utils.ScheduleEntry;
import com.wang.avi.AVLoadingIndicatorView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.reflect.TypeToken;

import app.remote.ProgramWidgetUpdater;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.schedule.ui.ScheduleAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleFragment extends BaseFragment {

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    View rootView;

    RecyclerView recyclerView;
    ScheduleAdapter adapter;
    StickyHeaderDecoration itemDecoration;
    AVLoadingIndicatorView loadingIndicator;

    int page = 0;
    boolean firstLoad = true;

    /**
     * The adapter holds this same list, so displayPrograms refills it in place instead of
     * replacing it.
     */
    List<ScheduleEntry> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflateView(R.layout.fragment_schedule,inflater,container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        App.getEventBus().register(this);
        // The first load: nothing else asks for the schedule before this page exists.
        if (App.getChannelList() == null) fetchSchedule();

        return rootView;
    }

    @Override
    public void onDestroyView(){
        EventBus.getDefault().unregister(this);
        // A recreated view gets a new list, which needs its own adapter.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Copies the entries into the shared list and updates the view, and a null list does nothing.
     * The adapter and header decoration are built once per view, and only that first build scrolls
     * to App's selected index, so later refreshes keep the scroll position.
     */
    void displayPrograms(List<ScheduleEntry> entries, boolean scrollToSelectedItem){
        if(entries == null )
            return;
        try{
            showReminderForCurrentProgram(entries);
            items.clear(); items.addAll(entries);

            if(adapter == null) {
                adapter = new ScheduleAdapter(getContext(), items);
                itemDecoration = new StickyHeaderDecoration(adapter);

                recyclerView.addItemDecoration(itemDecoration);
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        // The decoration caches header views, so every full data change must clear
                        // that cache or the old headers would still be drawn.
                        itemDecoration.invalidateCache();
                    }
                });

                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
                if (scrollToSelectedItem)
                    recyclerView.scrollToPosition(App.getSelectedIndex());
            }
            else{
                adapter.notifyDataSetChanged();
            }

            // An empty list keeps the loading indicator visible.
            if(items.size() > 0){
                loadingIndicator.setVisibility(View.GONE);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows whatever list is already stored; before the first fetch finishes this is null and
        // nothing is drawn.
        displayPrograms(App.getChannelList(), true);
    }

    // Opens the deep-linked program, or reports why it cannot be opened
    private void showReminderForCurrentProgram( List<ScheduleEntry> items ){
        int i = 0;
        // A value of zero or less means no program is sought, and nothing is posted.
        if(App.getSyncStartTime() <= 0) return;
        while (i < items.size()) {
            ScheduleEntry entry = items.get(i);
            // A null entry ends the search early and falls through to the invalid-program message.
            if(entry == null) break;

            if (App.getSyncStartTime() == entry.instance_id) {
                if(getActivity() == null) return;

                // isReminderSet answers with a view visibility. GONE opens the detail screen with
                // the entry serialized as JSON, and any other value posts a snackbar instead.
                if(entry.isReminderSet() == View.GONE) {
                    Gson serializer = new Gson();
                    String programSerialized = serializer.toJson(entry, ScheduleEntry.class);

                    Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class)
                            .putExtra("program",programSerialized)
                            .putExtra("IsDeepLink", true );
                    getActivity().startActivity(intent);
                }
                else{
                    EventBus.getDefault().post(new BusEvent(EventType.ShowSnackBar, "Reminder already set for " + entry.name));
                }
                return;
            }
            i++;
        }
        // Reached when no entry's instance_id matches, or when a null entry stopped the loop.
        EventBus.getDefault().post(new BusEvent(EventType.ShowSnackBar,"Invalid Program or Program Expired!" ));
    }

    // Reloads the schedule when a refresh is requested or the network state changes
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent busEvent){

        if( busEvent.type == EventType.RefreshSchedule || busEvent.type == EventType.NetworkState ){
            // The fetch completes later and redraws on its own; meanwhile the display call shows
            // the list that is already stored.
            fetchSchedule();
            displayPrograms(App.getChannelList(), true);
        }
    }

    private void fetchSchedule(){
        // The station's low URL is passed as the request identifier, and without it nothing is
        // fetched.
        String instanceId = App.getSelectedStation().getLowUrl();
        if(instanceId == null) return;

        Call<JsonObject> scheduleRequest = App.getApiService().fetchJsonAlt(instanceId);
        scheduleRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    Type collectionType = new TypeToken<List<ScheduleEntry>>(){}.getType();
                    try {
                        Gson parser = new Gson();
                        // The raw reply is rewritten by parseSchedule. Its text form is then
                        // parsed into ScheduleEntry objects and stored in App before display, so
                        // onResume and later refreshes reuse it.
                        String modifiedScheduleJson = new ProgramWidgetUpdater(getActivity())
                                .parseSchedule(response.body()).toString();
                        App.setChannelList(parser.fromJson(modifiedScheduleJson, collectionType));
                        displayPrograms(App.getChannelList(), true);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {}
        });
    }
}
