/*
 * Shows the rewind program list and a sliding playback panel that mirrors and controls a
 * background playback service. The list is filled from App's cached rewind items through setShows,
 * both when the view is created and when bus events report an update, a stop or service
 * termination. Playback-state events arrive on the main thread and pass through
 * handlePlaybackState, which filters them to rewind remote files and then refreshes titles, times,
 * buffering spinners, play/pause icons and both progress bars. Buttons and seek-bar releases never
 * touch the player themselves: each builds an Intent with an action string and starts
 * NortaRoService. The fragment registers on the bus in onCreateView and unregisters in
 * onDestroyView, where it also drops the adapter so the next view builds its own.
 */
package com.nortaro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortaro.adapters.RewindAdapter;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.PostExtra;
import com.nortaro.models.ListType;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.StreamType;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.ReminderUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import ui.fragments.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewindFragment extends BaseFragment{

    /**
     * Log tag passed to ReminderUtils.log by the event handler.
     */
    private final static String TAG = RewindFragment.class.getCanonicalName();

    @BindView(R.id.rewindRecyclerView)
    RecyclerView mRewindRecyclerView;

    @BindView(R.id.pb_loading_progress_reserve) AVLoadingIndicatorView mProgressSpin;
    /**
     * Null until the first non-null setShows for the current view, and reset to null in
     * onDestroyView.
     */
    RewindAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    @BindView(R.id.rewind_fwd) ImageButton fwdBtn;
    @BindView(R.id.rewind_bottom_bar)RelativeLayout bottomBar;
    @BindView(R.id.sliding_layout)SlidingUpPanelLayout slidingLayout;
    @BindView(R.id.onPlayPauseBtn) ImageButton playPauseBtn;
    @BindView(R.id.perspective_duration)TypeFacedTextView duration;
    @BindView(R.id.perspective_running_position)TypeFacedTextView runningPosition;
    @BindView(R.id.play_title) TypeFacedTextView playTitle;
    @BindView(R.id.background_image_center_panel) RelativeLayout centerPanel ;
    @BindView(R.id.center_panel_logo) ImageView centerPanelLogo;
    @BindView(R.id.seek_bar)  SeekBar mSeekBar;
    @BindView(R.id.topcontrolView)RelativeLayout topcontrolView;
    @BindView(R.id.player_bar_progress)CircularProgressBar progress;
    @BindView(R.id.panelProgress)CircularProgressBar panelProgress;
    @BindView(R.id.top_bar) LinearLayout topBar;
    @BindView(R.id.rewind_share_btn) ImageButton mRewindShareBtn;
    @BindView(R.id.panel_post_title) TypeFacedTextView panelPostTitle;
    @BindView(R.id.panel_play_pause_btn) ImageButton panelPlayPauseBtn;
    @BindView(R.id.rewind_rev) ImageButton revBtn;
    @BindView(R.id.sharePanelBtn) ImageButton sharePanelBtn;
    @BindView(R.id.top_buffer_progress_bar) ProgressBar topBufferProgressBar;

    View rootView;
    public static RewindFragment newInstance() {
        return new RewindFragment();
    }

    /**
     * The same instance is handed to the adapter, so it must be refilled in place; assigning a new
     * list here would leave the adapter showing the old one.
     */
    public List<ProgramItem> shows = new ArrayList<>();
    /**
     * Last POSITION extra received, in the same units as DURATION and the seek bar progress.
     */
    public long position = 0;

    /**
     * Copied from IS_PAUSED on every accepted playback state and used to choose the paused or
     * playing icons.
     */
    protected boolean paused = false;

    private void setShows(List<ProgramItem> posts) {
        // The spinner is hidden before the null check, so a null list still ends the loading state
        // but leaves the previous rows in place.
        mProgressSpin.setVisibility(View.GONE);

        if (posts == null) return;

        // Refills the same list object in place rather than replacing it. The adapter is created
        // on the first non-null call for each view; later calls just notify it.
        shows.clear();
        shows.addAll(posts);
        mRewindRecyclerView.setVisibility(View.VISIBLE);
        if (null == adapter) {
            // RewindAdapter takes an ArrayList; the cast holds because shows is only ever the
            // ArrayList from its initializer.
            adapter = new RewindAdapter((ArrayList)shows, getActivity());
            mRewindRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // layout resource id of the rewind screen
        rootView = inflateView(2131492931, inflater, container);

        // Must run before any bound field is used below, or every view field would still be null.
        ButterKnife.bind(this, rootView);

        // Paired with the unregister in onDestroyView; events are only delivered while a view
        // exists.
        EventBus.getDefault().register(this);

        layoutManager = new LinearLayoutManager(getActivity());
        mRewindRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not change its own size.
        mRewindRecyclerView.setHasFixedSize(true);

        mRewindShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until showPanelForShow or a matching playback state has set
                // currentShow.
                if (currentShow == null) return;

                ReminderUtils.createRewindLink(getActivity(), currentShow);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Sent only when the drag ends, so one seek request goes out per drag, carrying
                // the progress value in the player's position units.
                Intent intent = new Intent(getActivity(), NortaRoService.class);
                intent.setAction("com.nortaro.PLAYBACK_ON_SEEK");
                intent.putExtra("com.nortaro.SEEK_TO", seekBar.getProgress());
                getActivity().startService(intent);
            }
        });

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {}

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Reads the layout's current state rather than newState; the top controls are
                // hidden while expanded and shown when collapsed, and any other state leaves their
                // visibility unchanged.
                if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){

                    topcontrolView.setVisibility(View.GONE);

                }
                else if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){

                    topcontrolView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The panel stays hidden until a show is chosen or a matching rewind playback state
        // arrives.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        setShows(App.getRewindItems());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away keeps later events from touching destroyed
        // views.
        EventBus.getDefault().unregister(this);
        // the next view gets a new adapter
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread because every branch updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent e) {

        // A separate if, not part of the chain below; it asks App to pull rewind data again, and
        // is skipped while the fragment is detached.
        if (e.type == EventType.onRewindRefresh) {
            ReminderUtils.log(TAG, "onRewindRefresh");

            if (null != getActivity()) {

                App.pullRewindData(getActivity(), true);
            }
        }

         // At most one of these branches runs per event.
         if (e.type == EventType.PlaybackState) {
            handlePlaybackState(e.intent);
        } else if (e.type == EventType.ShowSlidingPanel) {

            showPanelForShow(e.programItem);

        }
        else if(e.type == EventType.TerminatingService){

            // Service termination and playback stop both hide the panel and reload the list from
            // App's cache.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            setShows(App.getRewindItems());

        }
          else if(e.type == EventType.onRewindUpdate) {
             ReminderUtils.log(TAG, "onRewindUpdate");
             setShows(App.getRewindItems());
         }
         else if(e.type == EventType.PlayBackStopped){

             // on playback stopped
             slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
             setShows(App.getRewindItems());
         }
    }

    int reservedIndex = 0;
    int reservedOffset = 0;
    /**
     * The show displayed in the panel; set by handlePlaybackState and showPanelForShow, read by
     * the share button.
     */
    com.nortaro.models.ProgramItem currentShow;
    /**
     * Applies a playback-state intent only after a chain of guards, stream type, then post, then
     * list type, then lookup in App's date map, and returns silently at the first failure. A
     * missing stream type defaults to 1 and only the RemoteFile code passes.
     */
    private void handlePlaybackState(Intent i) {
        int streamType = i.getIntExtra("com.nortaro.StreamType", 1);

        // not remote rewind
        if(streamType != StreamType.RemoteFile.getCode()) return;

        PostExtra post = i.getParcelableExtra("com.nortaro.POST");

        if (post == null) return;

        // ignore posts that don't belong to the rewind list
        if (post.listType != ListType.Rewind.getCode()) return;

        // sanity test
        if( App.getRewindItemsByDate() == null ) return;

        if(!App.getRewindItemsByDate().containsKey(post.itemKey)) return;
        // Assigned before the null test, so a key present with a null value clears currentShow and
        // returns.
        currentShow = (ProgramItem) App.getRewindItemsByDate().get(post.itemKey);
        if( null == currentShow) return;

        // The first accepted state reveals the collapsed bar; an already collapsed or expanded
        // panel is left as it is.
        if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){

            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        // The mini-bar title is refreshed only while the panel is not expanded.
        if(slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            playTitle.setText(currentShow.showName);
        }

        if(currentShow != null){

            panelPostTitle.setText(currentShow.showName + "\n" + currentShow.getIntanceDescription());
        }

        // Missing extras default to false or 0, so a state without DURATION sets both bar maxima
        // to 0.
        paused = i.getBooleanExtra("com.nortaro.IS_PAUSED", false);
        boolean playing = i.getBooleanExtra("com.nortaro.IS_PLAYING", false);
        boolean buffering = i.getBooleanExtra("com.nortaro.BUFFERING", false);
        long duration = i.getLongExtra("com.nortaro.DURATION", 0);
        position = i.getLongExtra("com.nortaro.POSITION", 0);

        // Both times are formatted by ReminderUtils.formatCountdown from the raw extras.
        runningPosition.setText(ReminderUtils.formatCountdown(position));
        this.duration.setText(ReminderUtils.formatCountdown(duration));


        if (!buffering) {

            progress.setVisibility(View.GONE);
            panelProgress.setVisibility(View.GONE);

        } else {

            progress.setVisibility(View.VISIBLE);
            panelProgress.setVisibility(View.VISIBLE);
        }

        // drawable resource ids for the paused and playing states
        int resource = paused ? 2131231381 : 2131231375;
        int panelPlayResource = paused ? 2131231380 : 2131231376;
        playPauseBtn.setImageDrawable( getResources().getDrawable( resource ) );
        panelPlayPauseBtn.setImageDrawable( getResources().getDrawable( panelPlayResource ) );
        // Both bars get the same max and progress; for example duration 1800000 and position
        // 600000 leave each bar one third full.
        mSeekBar.setMax((int) duration);
        topBufferProgressBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        topBufferProgressBar.setProgress((int) position);
    }

    /**
     * Dereferences getActivity() directly, so it must only be called while the fragment is
     * attached.
     */
    public void startServiceIntent(Intent i) {
        getActivity().startService(i);
    }

    /**
     * Sends an action-only intent, with no extras, to NortaRoService.
     */
    public void sendAction(String action) {
        Intent i = new Intent(getActivity(), NortaRoService.class);
        i.setAction(action);
        getActivity().startService(i);
    }

    /**
     * Clamps the target to the bar's max; with progress 1790000, max 1800000 and a step of 30000
     * it sends 1800000. Returns early once the views are unbound.
     */
    public void seekForward(int milliSec){

            if (mSeekBar == null) return;

            int forwardTo = (mSeekBar.getProgress() + milliSec) > (mSeekBar.getMax()) ?
                    mSeekBar.getMax() : (mSeekBar.getProgress() + milliSec);




            // send this info to service to sync UI totally
            Intent i = new Intent(getActivity(), NortaRoService.class);
            i.setAction("com.nortaro.PLAYBACK_ON_SEEK");
            i.putExtra("com.nortaro.SEEK_TO", forwardTo);
            startServiceIntent(i);

    }

    /**
     * Steps are in the same units as the seek bar progress.
     */
    @OnClick public void  fwd30Btn(){

        seekForward(30000);
    }

    @OnClick public void  fwd10Btn(){

        seekForward(10000);
    }

    /**
     * Unlike the fixed steps, this sends PLAYBACK_FWD with no amount, leaving the step size to the
     * service.
     */
    @OnClick public void fwdBtn(){

        sendAction("com.nortaro.PLAYBACK_FWD");
    }

    /**
     * Shared by both play/pause buttons; the icons change only when the next playback state
     * arrives.
     */
    void togglePlayPause(){

        sendAction("com.nortaro.PLAY_PAUSE");
    }

    @OnClick public void panelPlayPause(){

        togglePlayPause();

    }

    @OnClick public void playPlayBtn(){

        togglePlayPause();
    }

    /**
     * Clamps the target at 0; with progress 5000 and a step of 10000 it sends 0.
     */
    public void seekBackward(int rewindSecs){

        if (mSeekBar == null) return;

        int forwardTo = (mSeekBar.getProgress() - rewindSecs) < 0 ? 0 :
                (mSeekBar.getProgress() - rewindSecs);

        // send this info to service to sync UI totally
        Intent i = new Intent(getActivity(), NortaRoService.class);
        i.setAction("com.nortaro.PLAYBACK_ON_SEEK");
        i.putExtra("com.nortaro.SEEK_TO", forwardTo);
        startServiceIntent(i);
    }

    @OnClick public void rev30Btn(){

         seekBackward(30000);
    }

    @OnClick public void rev10Btn(){

        seekBackward(10000);
    }

    @OnClick public void revBtn(){

        sendAction("com.nortaro.PLAYBACK_REW");
    }

    /**
     * Sends the KILL action; the panel is hidden when the service reports TerminatingService or
     * PlayBackStopped.
     */
    @OnClick public void rewindKillBtn(){

        sendAction("com.nortaro.KILL");
    }

    /**
     * Shows the panel for a show chosen elsewhere, without waiting for the service: it sets
     * currentShow, reveals the collapsed bar, fills both titles, reloads the list and sets the
     * playing icons.
     */
    public void showPanelForShow(com.nortaro.models.ProgramItem show){

        if(show == null) return;

        currentShow = show;

        if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        if(currentShow != null){
            playTitle.setText(currentShow.showName);
            panelPostTitle.setText(currentShow.showName  + "\n" + currentShow.getIntanceDescription() );
        }

        setShows(App.getRewindItems());

        // same drawables as the playing (not paused) state
        playPauseBtn.setImageDrawable( getResources().getDrawable( 2131231375 ) );
        panelPlayPauseBtn.setImageDrawable( getResources().getDrawable( 2131231376 ) );
    }

}
