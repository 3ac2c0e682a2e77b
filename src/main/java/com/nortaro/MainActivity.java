/*
 * Runs the launcher screen. It binds the views and wires up the drawer, the four-page pager, the
 * bottom bar and the quality radios, then controls playback by sending action intents to
 * NortaRoService. It redraws itself from the BusEvents it subscribes to. Live playback state is
 * held in isLivePlaying and isBuffering, which are set from PlaybackState events and read by
 * updatePlaybackViews. The show text, timer, badge count and rewind lists come from App. onCreate
 * must bind the views before any setup runs, and it registers this activity on the bus and the
 * connectivity receiver, both of which onDestroy unregisters.
 */
package com.nortaro;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.nortaro.fragments.CourseDialogFragment;
import com.nortaro.fragments.NotificationFragment;
import com.nortaro.fragments.PeaceLiveFragment;
import com.nortaro.fragments.TimerDialogFragment;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ListType;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.PostExtra;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.QualityLevel;
import com.nortaro.models.StationStream;
import com.nortaro.models.StreamType;
import com.nortaro.utils.FeedbackIntentService;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TypeFacedRadioButton;
import com.nortaro.utils.TypeFacedTextView;
import com.wang.avi.AVLoadingIndicatorView;

import app.remote.ProgramWidgetUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.fragments.ScheduleFragment;

/**
 * Launcher screen: live controls, the Live / Schedule / Rewind / Notifications pages, the bottom
 * bar and the drawer. It shows what the other parts post on the event bus and posts NetworkState
 * when connectivity changes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Used as the log tag for the ReminderUtils.log calls in playRewindAt and handleDeepLink.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.stationLogo) AppCompatImageView mStationLogo;
    @BindView(R.id.tabs) TabLayout mTabs;
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.playStopBtn) AppCompatImageButton mPlayStopBtn;
    @BindView(R.id.progressSpin) AVLoadingIndicatorView mProgressSpin;
    @BindView(R.id.notificationIcon) ImageButton mNotificationIcon;
    @BindView(R.id.timerText) TypeFacedTextView mTimerText;
    @BindView(R.id.donateText) TypeFacedTextView mDonateText;
    @BindView(R.id.timerLabel) TypeFacedTextView mTimerLabel;
    @BindView(R.id.timerClock) LottieAnimationView mTimerClock;
    @BindView(R.id.bottomControlBar) RelativeLayout mBottomControlBar;
    @BindView(R.id.streamingStatusLabel) TextSwitcher mStreamStatusLabel;
    @BindView(R.id.coordinatorLayout) RelativeLayout mCoordinatorLayout;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.timerView) LinearLayout mTimerView;
    @BindView(R.id.stationButtonView) RelativeLayout mStationButtonView;
    @BindView(R.id.courseButtonView) RelativeLayout mCourseButtonView;
    @BindView(R.id.bottomTimerView) RelativeLayout mBottomTimerView;
    @BindView(R.id.bottomNotificationView) RelativeLayout mBottomNotificationView;
    @BindView(R.id.bottomFeedbackView) RelativeLayout mBottomFeedbackView;
    @BindView(R.id.audioQualityRadioGroup) RadioGroup mAudioQualityRadioGroup;
    @BindView(R.id.lowRadiobtn) TypeFacedRadioButton mLowRadiobtn;
    @BindView(R.id.mediumRadiobtn) TypeFacedRadioButton mMedRadiobtn;
    @BindView(R.id.highRadiobtn) TypeFacedRadioButton mHighRadiobtn;
    @BindView(R.id.aacPlusRadioButton) TypeFacedRadioButton mAacPlusRadioBtn;
    @BindView(R.id.audioQualityLabel) TypeFacedTextView audioQualityLabel;
    @BindView(R.id.bottom_view) LinearLayout bottomView;
    @BindView(R.id.live_progress_bar) SeekBar mLiveProgressBar;

    // page order of the view pager: Live, Schedule, Rewind, Notifications
    static final int PAGE_LIVE = 0;
    static final int PAGE_SCHEDULE = 1;
    static final int PAGE_REWIND = 2;
    /**
     * Also the index of the tab whose title showNotificationCount rewrites with the badge count,
     * and the page the notification buttons open.
     */
    static final int PAGE_NOTIFICATIONS = 3;

    /**
     * Kept so syncState can run after the listener is added, which puts the drawer icon in the
     * toolbar.
     */
    ActionBarDrawerToggle mDrawerToggle;

    /**
     * True from startLiveStream until a PlaybackState, PlaybackError or PlayBackStopped event
     * replaces it; while true, the spinner and the buffering status are shown.
     */
    boolean isBuffering = false;
    /**
     * Only true for the live stream: a rewind file that is playing leaves it false, so the button
     * still offers play.
     */
    boolean isLivePlaying = false;

    /**
     * Set when playPendingRewind had to pull the rewind list first; the next onRewindUpdate plays
     * the show.
     */
    boolean pendingRewind = false;

    /** No network at start or since the last NetworkState: its return fetches what is missing. */
    boolean offline = false;

    /**
     * Every connectivity broadcast becomes a NetworkState event, handled on the main thread by
     * onEventMainThread and by any other bus subscriber.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new BusEvent(EventType.NetworkState));
        }
    };

    /**
     * getItem and getPageTitle must both use the PAGE_ constants, and getCount must match their
     * number, or the tabs and the pages drift apart.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any unmatched position, PAGE_LIVE included, falls through to the live page.
            switch (position) {
                case PAGE_SCHEDULE:
                    return ScheduleFragment.newInstance();
                case PAGE_REWIND:
                    return RewindFragment.newInstance();
                case PAGE_NOTIFICATIONS:
                    return new NotificationFragment();
                default:
                    return PeaceLiveFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // One page per PAGE_ constant; adding a page needs a case in both switches and a
            // higher offscreen page limit in onCreate.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_SCHEDULE:
                    return getString(R.string.tab_schedule);
                case PAGE_REWIND:
                    return getString(R.string.tab_rewind);
                case PAGE_NOTIFICATIONS:
                    return getString(R.string.tab_notifications);
                default:
                    return getString(R.string.tab_live);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The station theme is applied before setContentView, because the inflated views take
        // their styles from the theme that is in place when they are inflated.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // Only valid after setSupportActionBar, which is what makes getSupportActionBar non-null.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Called after the listener is added so the toggle icon matches whether the drawer is
        // currently open.
        mDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes on any item, including one that onDrawerItemSelected does not
                // handle.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return onDrawerItemSelected(item.getItemId());
            }
        });

        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // All four pages stay alive, so the rewind panel and the notification list receive their
        // events whichever page is shown.
        mViewPager.setOffscreenPageLimit(3);
        // The tab titles come from getPageTitle; showNotificationCount later replaces the
        // notifications title.
        mTabs.setupWithViewPager(mViewPager);

        setupBottomBar();
        // setupAudioQuality builds the quality listener and then checks the stored quality, so the
        // radios are right before any event arrives.
        setupAudioQuality();

        // The timer view follows what the timer dialog stored once the dialog closes.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // The false flag given with these callbacks limits them to fragments of this
            // activity's own manager, not to nested child fragments.
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Passing null lets updateTimerView fall back to the stored hours and minutes if
                // the timer is still on.
                if (f instanceof TimerDialogFragment) updateTimerView(null);
            }
        }, false);

        // The live progress bar follows the current show and is not dragged by the user.
        mLiveProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the thumb never moves under a finger;
                // only updateLiveProgress changes its position.
                return true;
            }
        });

        updateStationLogo();
        // a recreated screen shows the live stream that is still playing
        isLivePlaying = NortaRoService.isLiveStreamPlaying();
        updatePlaybackViews();
        // An empty text makes the timer view show the stored hours and minutes until the service
        // sends the remaining time.
        updateTimerView("");
        showNotificationCount();

        // From here until onDestroy, onEventMainThread receives every BusEvent posted by the
        // service and the pages.
        EventBus.getDefault().register(this);
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Intent lastNetworkState;
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it
        // while the system connectivity broadcast still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lastNetworkState = registerReceiver(networkReceiver, networkFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            lastNetworkState = registerReceiver(networkReceiver, networkFilter);
        }
        // The system answers the registration with its last (sticky) connectivity broadcast, which
        // tells the pages the network state at start, so they load what they show. Without one,
        // they are told here once the pager has created them.
        if (lastNetworkState == null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BusEvent(EventType.NetworkState));
                }
            });
        }

        // Records the state at start, so the first NetworkState after the network returns runs the
        // fetches that were skipped.
        offline = !App.isNetworkAvailable(null);
        // Both fetches return at once when offline; the NetworkState branch of onEventMainThread
        // tries them again later.
        fetchConfig();
        fetchCurrentShow();
        App.pullRewindData(this, false);
        // Wrapped so that a failure here cannot stop onCreate before the rate prompt, autoplay and
        // deep link steps.
        try {
            App.updateFcmToken(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (App.shouldShowRater()) {
            showRatePrompt();
        }

        // Autoplay (settings): the live stream starts with the app when nothing plays.
        if (savedInstanceState == null && App.isAutoplayEnabled(this) && !NortaRoService.isPlaying()) {
            // Runs only on a fresh launch, because savedInstanceState is non-null on recreation,
            // so a rotation never starts the stream again.
            startLiveStream();
        }

        // Handled last, once the pages, the station and the first rewind pull are set up.
        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later reads; the new link is acted on at once, even though
        // the screen is already running.
        setIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotificationCount();
        updatePlaybackViews();
        // The progress bar otherwise moves only on PlaybackState and CurrentProgramUpdate, so
        // returning to the screen recomputes it from the clock.
        updateLiveProgress();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is why the call is wrapped.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistered before super.onDestroy so that no event reaches the views of a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void setupBottomBar() {
        mPlayStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        mStationButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The station button and the station logo open the same dialog under the same
                // "station" tag.
                StationDialogFragment.newInstance().show(getSupportFragmentManager(), "station");
            }
        });

        mStationLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationDialogFragment.newInstance().show(getSupportFragmentManager(), "station");
            }
        });

        mCourseButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDialogFragment.newInstance().show(getSupportFragmentManager(), "course");
            }
        });

        View.OnClickListener timerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end of the current show is the time the "current program" box counts down to.
                TimerDialogFragment.newInstance(App.getLastUpdateDate()).show(getSupportFragmentManager(), "timer");
            }
        };
        mBottomTimerView.setOnClickListener(timerClick);
        mTimerView.setOnClickListener(timerClick);

        View.OnClickListener notificationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the page by index, so PAGE_NOTIFICATIONS must keep matching the adapter
                // order.
                mViewPager.setCurrentItem(PAGE_NOTIFICATIONS);
            }
        };
        mBottomNotificationView.setOnClickListener(notificationClick);
        mNotificationIcon.setOnClickListener(notificationClick);

        mBottomFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
            }
        });

        mDonateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The donate text opens the native donation screen with mode UPI, while the
                // drawer's donate item opens it with no mode extra.
                startActivity(new Intent(MainActivity.this, DonateNativeActivity.class).putExtra("mode", "UPI"));
            }
        });
    }

    /**
     * Returns false for ids it does not know, so the navigation view does not mark those items as
     * selected.
     */
    boolean onDrawerItemSelected(int itemId) {
        if (itemId == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.nav_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (itemId == R.id.nav_courses) {
            CourseDialogFragment.newInstance().show(getSupportFragmentManager(), "course");
        } else if (itemId == R.id.nav_donate) {
            startActivity(new Intent(this, DonateNativeActivity.class));
        } else if (itemId == R.id.nav_donate_online) {
            startActivity(new Intent(this, DonateActivity.class));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Kept in a field so showStreamQuality can detach and reattach the same listener; it is null
     * until setupAudioQuality runs.
     */
    private RadioGroup.OnCheckedChangeListener qualityListener;

    /**
     * Checks the radio of the stored quality with the listener detached, so showing it does not
     * store it again or post another SwitchStream.
     */
    private void showStreamQuality() {
        mAudioQualityRadioGroup.setOnCheckedChangeListener(null);
        QualityLevel quality = App.getStreamQuality();
        if (quality == QualityLevel.low) {
            mLowRadiobtn.setChecked(true);
        } else if (quality == QualityLevel.med) {
            mMedRadiobtn.setChecked(true);
        } else if (quality == QualityLevel.high) {
            mHighRadiobtn.setChecked(true);
        } else {
            // Any other stored quality, verylow included, checks the AAC+ radio, which mirrors how
            // the listener maps that radio to verylow.
            mAacPlusRadioBtn.setChecked(true);
        }
        mAudioQualityRadioGroup.setOnCheckedChangeListener(qualityListener);
    }

    private void setupAudioQuality() {
        qualityListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked id maps to a QualityLevel set on the selected station;
                // showStreamQuality maps it back the same way, so both switches must change
                // together.
                if (checkedId == R.id.aacPlusRadioButton) {
                    App.getSelectedStation().setQuality(QualityLevel.verylow);
                } else if (checkedId == R.id.lowRadiobtn) {
                    App.getSelectedStation().setQuality(QualityLevel.low);
                } else if (checkedId == R.id.mediumRadiobtn) {
                    App.getSelectedStation().setQuality(QualityLevel.med);
                } else if (checkedId == R.id.highRadiobtn) {
                    App.getSelectedStation().setQuality(QualityLevel.high);
                } else {
                    // An id outside the four radios, such as -1 when the group is cleared, changes
                    // nothing and posts no event.
                    return;
                }
                // This SwitchStream also comes back to onEventMainThread here, which redraws the
                // radios and restarts a playing live stream at the new quality.
                EventBus.getDefault().post(new BusEvent(EventType.SwitchStream, ""));
            }
        };
        // qualityListener must exist before this call, because showStreamQuality reattaches it at
        // the end.
        showStreamQuality();
    }

    private void updateStationLogo() {
        StationStream station = App.getSelectedStation();
        // streamId holds the station's logo drawable, as in StationAdapter.
        mStationLogo.setImageResource(station.streamId);
        mStationLogo.setContentDescription(station.title);
    }

    /**
     * Stops the live stream while it plays; otherwise starts it, which also ends a rewind show.
     */
    void togglePlayback() {
        // Decides from the service's state rather than from isLivePlaying, so a stale flag cannot
        // send the wrong action.
        if (NortaRoService.isLiveStreamPlaying()) {
            sendServiceAction("com.nortaro.STOP_PLAYBACK");
        } else {
            startLiveStream();
        }
    }

    void startLiveStream() {
        Intent intent = new Intent(this, NortaRoService.class);
        intent.setAction("com.nortaro.PLAY");
        intent.putExtra("com.nortaro.StreamType", StreamType.LiveStream.getCode());
        startService(intent);
        // Set before the service reports anything, so the spinner shows at once; the next
        // PlaybackState replaces the flag.
        isBuffering = true;
        updatePlaybackViews();
    }

    void sendServiceAction(String action) {
        Intent intent = new Intent(this, NortaRoService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Plays the rewind show at index. The playlist holds every show of the rewind list, so the
     * service can move to the next or previous one; startMs is where the show starts.
     */
    public void playRewindAt(int index, ProgramItem item, long startMs) {
        // The index argument only appears in the log; the show to play is chosen by item.date.
        if (item == null) return;

        ArrayList<PostExtra> playlist = new ArrayList<>();
        int playIndex = -1;
        List<ProgramItem> shows = App.getRewindItems();
        for (int i = 0; i < shows.size(); i++) {
            ProgramItem show = shows.get(i);
            // Null entries are skipped, so playIndex counts positions in the playlist rather than
            // in the shows list; for example, shows [A, null, B] with item B give playIndex 1.
            if (show == null) continue;
            // Only the first show with a matching date is chosen, because later matches are
            // ignored once playIndex is set.
            if (playIndex < 0 && show.date == item.date) {
                playIndex = playlist.size();
            }
            playlist.add(createPost(show));
        }
        // The item is not in the list (it was replaced meanwhile): play it alone.
        if (playIndex < 0) {
            playlist.clear();
            playlist.add(createPost(item));
            playIndex = 0;
        }

        // The caller's index and playIndex differ when null entries were skipped or the item was
        // played alone.
        ReminderUtils.log(TAG, "playRewindAt " + index + " -> " + playIndex + " " + item.showName);

        Intent intent = new Intent(this, NortaRoService.class);
        intent.setAction("com.nortaro.PLAY");
        intent.putExtra("com.nortaro.StreamType", StreamType.RemoteFile.getCode());
        // The playlist, its start index and the start position in milliseconds travel together in
        // the same PLAY intent.
        intent.putParcelableArrayListExtra("com.nortaro.PLAYLIST", playlist);
        intent.putExtra("com.nortaro.PLAYLIST_INDEX", playIndex);
        intent.putExtra("com.nortaro.POSITION", startMs);
        startService(intent);

        BusEvent showPanel = new BusEvent(EventType.ShowSlidingPanel);
        // The event carries the playing item so its subscribers know which show the panel is for.
        showPanel.programItem = item;
        EventBus.getDefault().post(showPanel);
    }

    /**
     * Turns a show into the parcelable entry the service plays; the show's date serves as both
     * item key and id, and the station title stands as the artist.
     */
    private PostExtra createPost(ProgramItem show) {
        PostExtra post = new PostExtra();
        post.url = show.url;
        post.title = show.showName;
        post.artist = App.getSelectedStation().title;
        post.listType = ListType.Rewind.getCode();
        post.itemKey = show.date;
        post.id = show.date;
        return post;
    }

    /**
     * Plays the rewind show whose date is App.getSyncEndTime(). When the rewind list does not
     * hold it yet, the list is pulled first and the show is played on the next onRewindUpdate.
     */
    public void playPendingRewind() {
        long showDate = App.getSyncEndTime();
        // A sync end time of zero or below means no rewind show is waiting, so nothing happens.
        if (showDate <= 0) return;

        // A missing map counts the same as a missing show and leads to a pull.
        ProgramItem item = App.getRewindItemsByDate() == null ? null : App.getRewindItemsByDate().get(showDate);
        if (item == null) {
            pendingRewind = true;
            // pendingRewind makes the next onRewindUpdate play this show, or report it missing if
            // the pulled list still lacks it.
            App.pullRewindData(this, true);
            return;
        }

        pendingRewind = false;
        mViewPager.setCurrentItem(PAGE_REWIND);
        // Starts at the show's beginning; indexOf gives -1 if the list and the map disagree, but
        // that index is only logged.
        playRewindAt(App.getRewindItems().indexOf(item), item, 0L);
    }

    /**
     * Stores the count (and the launcher badge) and shows it on the Notifications tab.
     */
    public void setNotificationCount(int count) {
        // updateBadge stores the count, and showNotificationCount reads it back through
        // getBadgeCount, so both use the same stored value.
        App.updateBadge(this, count);
        showNotificationCount();
    }

    private void showNotificationCount() {
        int count = App.getBadgeCount();
        String title = getString(R.string.tab_notifications);
        // The tab can be null if the tabs are not built, in which case only the icon description
        // is updated.
        TabLayout.Tab tab = mTabs.getTabAt(PAGE_NOTIFICATIONS);
        if (tab != null) {
            // For example, a count of 3 gives the tab title followed by " (3)", while zero or a
            // negative count leaves the plain title.
            tab.setText(count > 0 ? title + " (" + count + ")" : title);
        }
        mNotificationIcon.setContentDescription(count > 0 ? title + " (" + count + ")" : title);
    }

    private void fetchConfig() {
        // Skipped offline; a later NetworkState fetches the config again while it is still empty.
        if (!App.isNetworkAvailable(null)) return;

        App.getApiService().fetchJsonUrl(App.configUrl).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    // Stores the whole JSON body as text; a null body, which Retrofit gives for a
                    // non-2xx status, keeps the previous config.
                    App.setConfig(response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure is only printed, and the next online NetworkState retries while the
                // config is still empty.
                t.printStackTrace();
            }
        });
    }

    private void fetchCurrentShow() {
        if (!App.isNetworkAvailable(null)) return;

        // mediumUrl holds the station's live-info URL
        final String liveInfoUrl = App.getSelectedStation().getMediumUrl();
        // A station without this URL simply has no current show fetched.
        if (liveInfoUrl == null) return;

        App.getApiService().fetchJsonUrl(liveInfoUrl).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    // The application context is used because this callback can run after the
                    // activity has been destroyed.
                    new ProgramWidgetUpdater(getApplicationContext()).updateCurrentShow(response.body());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void handlePlaybackState(Intent i) {
        if (i == null) return;

        // A missing stream type counts as live, so an intent without one still drives the live
        // controls.
        int streamType = i.getIntExtra("com.nortaro.StreamType", StreamType.LiveStream.getCode());
        boolean live = streamType == StreamType.LiveStream.getCode();
        boolean playing = i.getBooleanExtra("com.nortaro.IS_PLAYING", false);

        // Any rewind playback clears both flags, because the button and spinner only reflect the
        // live stream.
        isLivePlaying = live && playing;
        isBuffering = live && i.getBooleanExtra("com.nortaro.BUFFERING", false);

        updatePlaybackViews();
        // Passes on the service's remaining-time text, or null, which falls back to the stored
        // hours and minutes.
        updateTimerView(i.getStringExtra("com.nortaro.PLAYBACK_SLEEP_TIMER"));
        updateLiveProgress();
    }

    /**
     * Play/stop icon, spinner and status label follow the last live playback state.
     */
    private void updatePlaybackViews() {
        mPlayStopBtn.setImageResource(isLivePlaying ? R.drawable.ic_stop : R.drawable.ic_play);
        mPlayStopBtn.setContentDescription(getString(isLivePlaying ? R.string.action_stop : R.string.action_play));
        mProgressSpin.setVisibility(isBuffering ? View.VISIBLE : View.GONE);

        // the current show's name, with its start and end times below once they are known
        String show = App.getProgramInfoText();
        // When a program name is present it goes on a second line after the program info text;
        // otherwise only the info text shows.
        if (!StringUtils.isNullOrEmpty(App.getCurrentProgramName())) {
            show = show + "\n" + App.getCurrentProgramName();
        }

        String status;
        // Buffering takes priority over playing; a playing stream puts the streaming label in
        // front of the show text.
        if (isBuffering) {
            status = getString(R.string.status_buffering);
        } else if (isLivePlaying) {
            status = getString(R.string.status_streaming) + " " + show;
        } else {
            status = show;
        }
        setStatusLabel(status);
    }

    /**
     * The last text given to the label; it is null until the first call, so the first status is
     * always shown.
     */
    String statusText = null;

    private void setStatusLabel(String status) {
        // Null becomes an empty string, so the equals check and setText never receive null.
        if (status == null) status = "";
        // TextSwitcher animates every setText, so an unchanged text is not set again.
        if (status.equals(statusText)) return;
        statusText = status;
        // The hidden child is picked from getDisplayedChild, the index showNext moves: a host whose
        // ViewAnimator keeps the index apart from the field getNextView reads (Robolectric) would
        // otherwise write every other text into the hidden child and show an empty label.
        TextView next = (TextView) mStreamStatusLabel.getChildAt(mStreamStatusLabel.getDisplayedChild() == 0 ? 1 : 0);
        next.setText(status);
        // showNext makes the child just filled the displayed one, so the next call fills the other
        // child.
        mStreamStatusLabel.showNext();
    }

    /**
     * Shows the timer view while the sleep timer is on and its end is stored, with the remaining
     * time the service sends or else the chosen hours and minutes.
     */
    private void updateTimerView(String timerText) {
        // The timer shows only when it is enabled and has a stored end date; if either is missing,
        // the view hides and the clock animation pauses.
        if (!App.isTimerEnabled() || StringUtils.isNullOrEmpty(App.getTimerEndDate())) {
            mTimerView.setVisibility(View.GONE);
            mTimerLabel.setText(getString(R.string.timer_label_off));
            if (mTimerClock.isAnimating()) mTimerClock.pauseAnimation();
            return;
        }

        mTimerView.setVisibility(View.VISIBLE);
        mTimerLabel.setText(getString(R.string.timer_label_on));
        if (StringUtils.isNullOrEmpty(timerText)) {
            // For example, hour 1 and minute 5 give "01:05".
            timerText = String.format("%02d:%02d", App.getTimerHour(), App.getTimerMinute());
        }
        mTimerText.setText(timerText);
        // Without a composition playAnimation would only queue a task on every update.
        if (mTimerClock.getComposition() != null && !mTimerClock.isAnimating()) mTimerClock.playAnimation();
    }

    /**
     * The live progress bar shows how much of the current show has passed, from its start and end
     * times (App.getLastDialogDate / getLastUpdateDate).
     */
    private void updateLiveProgress() {
        DateTime start = App.getLastDialogDate();
        DateTime end = App.getLastUpdateDate();
        // With no times, or with an end that is not after the start, the bar resets to zero
        // instead of getting a zero or negative max.
        if (start == null || end == null || !end.isAfter(start)) {
            mLiveProgressBar.setProgress(0);
            return;
        }
        long total = end.getMillis() - start.getMillis();
        // Elapsed time is clamped to 0..total; for a 10:00–11:00 show seen at 10:15, total is
        // 3,600,000 ms and passed is 900,000 ms, giving max 3600 and progress 900.
        long passed = Math.max(0, Math.min(total, System.currentTimeMillis() - start.getMillis()));
        // Measured in seconds rather than milliseconds, so the int max fits shows far longer than
        // the roughly 24.8 days a millisecond count would allow.
        mLiveProgressBar.setMax((int) (total / 1000));
        mLiveProgressBar.setProgress((int) (passed / 1000));
    }

    private void showSnackBar(String message) {
        // Empty or null messages are dropped, so no blank snackbar appears.
        if (StringUtils.isNullOrEmpty(message)) return;
        Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void showRatePrompt() {
        MaterialDialog.Builder dialogBuilder = App.createDialogBuilder(this);
        dialogBuilder.title(getString(R.string.rate_title));
        dialogBuilder.content(getString(R.string.rate_message));
        dialogBuilder.positiveText(getString(R.string.rate_now));
        dialogBuilder.neutralText(getString(R.string.rate_later));
        dialogBuilder.negativeText(getString(R.string.rate_never));
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Both "rate now" and "never" call setAppRaterVisible(false); the neutral "later"
                // button has no callback and leaves the stored state unchanged.
                App.setAppRaterVisible(false);
                try {
                    // The market scheme opens a store app; if no app handles it,
                    // ActivityNotFoundException falls back to the store web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                App.setAppRaterVisible(false);
            }
        });
        dialogBuilder.show();
    }

    private void showFeedbackFailAlert(final BusEvent busEvent) {
        MaterialDialog.Builder dialogBuilder = App.createDialogBuilder(this);
        dialogBuilder.title(getString(R.string.app_name));
        dialogBuilder.content(getString(R.string.feedback_failed));
        dialogBuilder.positiveText("RETRY");
        dialogBuilder.negativeText("Cancel");
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(MainActivity.this, FeedbackIntentService.class);
                intent.setAction("com.nortaro.updatefeedback");
                // Retry sends the failed request carried by the event back to
                // FeedbackIntentService; Cancel only closes the dialog.
                intent.putExtra("Data", busEvent.feedbackRequest);
                startService(intent);
            }
        });
        dialogBuilder.show();
    }

    /**
     * VIEW links: a shared program link (…/event/<name>/?instance_id=<id>) opens that program in
     * the schedule through App.syncStartTime; a shared rewind link (…/rewind/<name>/?showId=<date>
     * &stationId=<id>) plays that show through App.syncEndTime. A dynamic link carrying the shared
     * link in its "link" parameter is unwrapped first. Intents without data are ignored.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return;
        Uri data = intent.getData();
        // getQueryParameter throws on an opaque URI such as mailto:, so opaque links are dropped
        // before any parameter is read.
        if (data == null || data.isOpaque()) return;

        if (data.getQueryParameter("link") != null) {
            // The inner link comes back decoded from the "link" parameter and is checked for
            // opacity again before it is used.
            data = Uri.parse(data.getQueryParameter("link"));
            if (data.isOpaque()) return;
        }

        ReminderUtils.log(TAG, "deep link " + data);

        try {
            String showId = data.getQueryParameter("showId");
            String instanceId = data.getQueryParameter("instance_id");

            // When a link carries both parameters, showId is used and instance_id is ignored.
            if (showId != null) {
                String stationId = data.getQueryParameter("stationId");
                if (stationId != null) {
                    // The station is switched before setSyncEndTime, so playPendingRewind looks in
                    // the new station's emptied map and pulls its list.
                    selectStationById(Integer.parseInt(stationId));
                }
                App.setSyncEndTime(Long.parseLong(showId));
                playPendingRewind();
            } else if (instanceId != null) {
                App.setSyncStartTime(Long.parseLong(instanceId));
                mViewPager.setCurrentItem(PAGE_SCHEDULE);
                // Posted to the pager: on a cold start the schedule page is only created (and
                // registered on the bus) by the pager's first layout.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BusEvent(EventType.RefreshSchedule));
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showSnackBar(getString(R.string.invalid_link));
        }
    }

    private void selectStationById(int stationId) {
        // If the station is already selected, nothing is cleared or posted and its rewind data is
        // kept; an unknown id leaves everything as it was.
        if (App.getSelectedStation().stationId == stationId) return;
        for (StationStream station : App.getStations()) {
            if (station.stationId == stationId) {
                App.selectStation(station);
                // the previous station's shows must not be found by playPendingRewind
                App.setRewindItems(null);
                App.setRewindItemsByDate(new HashMap<Long, ProgramItem>());
                // This SwitchStation comes back to onEventMainThread, which redraws, fetches the
                // show and rewind data again and refreshes the schedule.
                EventBus.getDefault().post(new BusEvent(EventType.SwitchStation));
                return;
            }
        }
    }

    /**
     * MAIN mode delivers every event on the main thread, so every branch below may update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent busEvent) {
        if (busEvent.type == EventType.PlaybackState) {
            handlePlaybackState(busEvent.intent);

        } else if (busEvent.type == EventType.PlaybackError) {
            // An error clears both flags, so the button offers play and the spinner hides.
            isLivePlaying = false;
            isBuffering = false;
            updatePlaybackViews();
            App.showStyledToast(MessageLevel.Error.getCode(), this, getString(R.string.playback_error));

        } else if (busEvent.type == EventType.PlayBackStopped) {
            isLivePlaying = false;
            isBuffering = false;
            updatePlaybackViews();

        } else if (busEvent.type == EventType.TogglePlayBack) {
            togglePlayback();

        } else if (busEvent.type == EventType.ShowToast) {
            App.showToast(this, busEvent.message);

        } else if (busEvent.type == EventType.ShowSnackBar) {
            showSnackBar(busEvent.message);

        } else if (busEvent.type == EventType.Alerter) {
            App.showStyledToast(MessageLevel.Info.getCode(), this, busEvent.message);

        } else if (busEvent.type == EventType.FeedbackFailAlert) {
            showFeedbackFailAlert(busEvent);

        } else if (busEvent.type == EventType.CurrentProgramUpdate) {
            updatePlaybackViews();
            updateLiveProgress();

        } else if (busEvent.type == EventType.SwitchStation) {
            updateStationLogo();
            updatePlaybackViews();
            // Uses the newly selected station's live-info URL, so the show text follows the
            // switch.
            fetchCurrentShow();
            App.pullRewindData(this, true);
            EventBus.getDefault().post(new BusEvent(EventType.RefreshSchedule));
            // a playing live stream moves to the new station
            if (NortaRoService.isLiveStreamPlaying()) startLiveStream();

        } else if (busEvent.type == EventType.SwitchStream) {
            // the radios show a quality chosen on the live page or by the network preference
            showStreamQuality();
            // a playing live stream moves to the new quality
            if (NortaRoService.isLiveStreamPlaying()) startLiveStream();

        } else if (busEvent.type == EventType.NetworkState) {
            // The config is fetched on any online event while it is still empty, whatever the
            // offline flag says.
            if (App.isNetworkAvailable(null) && StringUtils.isNullOrEmpty(App.getConfig())) {
                fetchConfig();
            }
            // back online after start or a loss: what start fetches and is still missing
            boolean online = App.isNetworkAvailable(null);
            if (online && offline) {
                // The current show is fetched again only when no end time is known yet; the rewind
                // data and the FCM token are always tried again.
                if (App.getLastUpdateDate() == null) fetchCurrentShow();
                App.pullRewindData(this, false);
                try {
                    App.updateFcmToken(this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Updated after the checks, so each later loss and return of the network runs them
            // again.
            offline = !online;

        } else if (busEvent.type == EventType.onRewindUpdate) {
            // Only a pull started by playPendingRewind plays a show; other rewind updates pass
            // through here unused.
            if (pendingRewind) {
                pendingRewind = false;
                ProgramItem item = App.getRewindItemsByDate() == null ? null : App.getRewindItemsByDate().get(App.getSyncEndTime());
                if (item != null) {
                    mViewPager.setCurrentItem(PAGE_REWIND);
                    playRewindAt(App.getRewindItems().indexOf(item), item, 0L);
                } else {
                    // The show is still missing after the pull, so the user is told instead of
                    // something else being played.
                    showSnackBar(getString(R.string.rewind_not_found));
                }
            }

        } else if (busEvent.type == EventType.RefreshNotificationData) {
            // Re-reads the stored count; the count itself is changed only through
            // setNotificationCount.
            showNotificationCount();
        }
    }
}
