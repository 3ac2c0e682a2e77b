/*
 * Shows the selected station's live stream page in a WebView, with radios for audio quality and a
 * double tap that toggles playback. onCreateView binds the views, checks the radio for the stored
 * quality before attaching its listener, loads the stream URL (or the desktop.html asset when
 * offline) and registers on the default EventBus. A quality pick is set on the selected station
 * and a SwitchStream event is posted. onEventMainThread handles NetworkState, SwitchStation and
 * SwitchStream by reloading the page or by calling its changedStream JavaScript. streamLoaded, set
 * once an online page reaches full progress, chooses between the two.
 */
package com.nortaro.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.NortaRoService;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.QualityLevel;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.TypeFacedRadioButton;
import com.wang.avi.AVLoadingIndicatorView;

import ui.fragments.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeaceLiveFragment extends BaseFragment implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Tag passed to every ReminderUtils.log call here, including the page's console messages.
     */
    private static final String TAG = "PeaceLiveFragment";
    View rootView;

    @BindView(R.id.peace_live_audio_quality_radiogroup)
    RadioGroup mAudioQualityRadioGroup;

    @BindView(R.id.low_radio_btn)
    TypeFacedRadioButton mLowRadiobtn;

    @BindView(R.id.med_radio_btn)
    TypeFacedRadioButton mMedRadiobtn;

    @BindView(R.id.high_radio_btn)
    TypeFacedRadioButton mHighRadiobtn;

    @BindView(R.id.aacplus_radio_btn)
    TypeFacedRadioButton mAacPlusRadioBtn;

    @BindView(R.id.progress_pin)
    AVLoadingIndicatorView mProgressPin;

    @BindView(R.id.peacelive_root)
    RelativeLayout mRelativeParent;

    @BindView(R.id.videoView)
    WebView mWebView;

    @BindView(R.id.web_view_overlay)
    FrameLayout mWebViewOverlay;

    @BindView(R.id.play_stop_image_overlay)
    ImageView mPlayStopImage;

    @BindView(R.id.annoor_btn)
    ImageButton mAnnoorCourse;

    @BindView(R.id.life_btn)
    ImageButton mLifeCourse;

    /**
     * Receives every touch on the WebView; this fragment is both its gesture and its double-tap
     * listener, so only the single-tap-confirmed and double-tap callbacks act.
     */
    private GestureDetector gestureHandler;

    /** The quality radios' listener, detached while they show a quality chosen elsewhere. */
    private RadioGroup.OnCheckedChangeListener qualityListener;

    /**
     * Fade-out on the play/stop overlay; its listener makes the image visible when the animation
     * starts and removes it (GONE) when it ends, so each double tap flashes it once.
     */
    Animation fadeAnimation;

    public PeaceLiveFragment() {
    }

    /**
     * Checks the radio for the stored wifi or mobile-data quality, but only while no live stream
     * is playing and a network is up. The quality listener is attached at that point, so a radio
     * that actually changes also sets the station quality and posts SwitchStream. A radio that is
     * already checked changes nothing.
     */
    private void applyNetworkQuality(){
        if (!NortaRoService.isLiveStreamPlaying()){
            if (App.isNetworkAvailable(getActivity())){
                if (App.isWifiConnection(getActivity())){

                    checkQualityButton(App.getWifiAudioQuality(getActivity()));
                }else {

                    checkQualityButton(App.getMobileDataAudioQuality(getActivity()));
                }

            }
        }
    }

    /**
     * Logs the stream URL, then loads it when a network is available; otherwise the local
     * desktop.html asset is shown instead.
     */
    private void loadStream() {

        ReminderUtils.log(TAG, App.getSelectedStation().getStreamUrl(getContext()));

        if (App.isNetworkAvailable(null)) {
            mWebView.loadUrl(App.getSelectedStation().getStreamUrl(getContext()));

        } else
            mWebView.loadUrl("file:///android_asset/desktop.html");
    }

    /**
     * Stays false until an online page reaches 100% progress; NetworkState and SwitchStream do a
     * full reload while it is false.
     */
    boolean streamLoaded = false;

    public static PeaceLiveFragment newInstance() {
        PeaceLiveFragment peaceLiveFragment = new PeaceLiveFragment();
        return peaceLiveFragment;
    }

    /**
     * Maps codes 1 to 4 onto the aacplus, low, med and high radios; for example, 3 checks med. Any
     * other code leaves the selection as it is. Because the radios share one group, checking one
     * unchecks the rest.
     */
    void checkQualityButton(int mAudioStream){

        switch (mAudioStream) {

            case 1:
                mAacPlusRadioBtn.setChecked(true);
                break;

            case 2:
                mLowRadiobtn.setChecked(true);
                break;

            case 3:
                mMedRadiobtn.setChecked(true);
                break;

            case 4:
                mHighRadiobtn.setChecked(true);
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflateView(R.layout.fragment_peace_live, layoutInflater, container);
        // Fills the @BindView fields from rootView; every later view access depends on this
        // running first.
        ButterKnife.bind(this, rootView);

        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPlayStopImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlayStopImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The touch listener feeds each event to the detector and returns true, so the page itself
        // receives no touches; taps reach the fragment only as gestures.
        gestureHandler = new GestureDetector(getActivity(), this);
        gestureHandler.setOnDoubleTapListener(this);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureHandler.onTouchEvent(event);
                return true;
            }
        });

        mWebView.setVerticalScrollBarEnabled(true);

        // Runs before the quality listener is attached at the next step, so this initial check
        // stores nothing and posts no event. Any quality other than high, med or low, including
        // verylow, checks aacplus.
        if(App.getStreamQuality() == QualityLevel.high)
            mHighRadiobtn.setChecked(true);
        else if (App.getStreamQuality() == QualityLevel.med)
            mMedRadiobtn.setChecked(true);
        else if (App.getStreamQuality() == QualityLevel.low)
            mLowRadiobtn.setChecked(true);
        else if (App.getStreamQuality() == QualityLevel.verylow)
            mAacPlusRadioBtn.setChecked(true);
        else
            mAacPlusRadioBtn.setChecked(true);

        // Saves the listener in qualityListener so the SwitchStream handler can detach it and then
        // restore the same instance.
        mAudioQualityRadioGroup.setOnCheckedChangeListener(qualityListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.aacplus_radio_btn) {

                    App.getSelectedStation().setQuality(QualityLevel.verylow);

                } else if (checkedId == R.id.low_radio_btn) {

                    App.getSelectedStation().setQuality(QualityLevel.low);

                } else if (checkedId == R.id.med_radio_btn) {

                    App.getSelectedStation().setQuality(QualityLevel.med);

                } else if (checkedId == R.id.high_radio_btn) {

                    App.getSelectedStation().setQuality(QualityLevel.high);
                }

                // Posted after every checked change, even when the id matches none of the four
                // radios and no quality was set.
                App.getEventBus().post(new BusEvent(com.nortaro.models.EventType.SwitchStream, ""));
            }
        });

        // Both course buttons do the same thing: they set a fixed sync end time and then ask the
        // host to play the pending rewind. The cast requires the host activity to be a
        // MainActivity.
        mAnnoorCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.setSyncEndTime(1548694797L);
                ((MainActivity) getActivity()).playPendingRewind();
            }
        });

        mLifeCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.setSyncEndTime(1548694797L);
                ((MainActivity) getActivity()).playPendingRewind();
            }
        });

        // JavaScript is needed for the javascript: URLs that call getStreamPlayed and
        // changedStream in the page.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself, with no redirect
                // to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                ReminderUtils.log(TAG, error.getDescription().toString());

                // Only a name-resolution failure swaps in the local page; other errors are only
                // logged. The null check covers errors that arrive after onDestroyView has cleared
                // the field.
                if(error.getDescription().toString().contains("ERR_NAME_NOT_RESOLVED")){

                    if(mWebView!=null) {
                        mWebView.stopLoading();
                        mWebView.loadUrl("file:///android_asset/desktop.html");
                    }
                }
            }
        });

        if (mWebView != null) {
            mWebView.setWebChromeClient(new ProgressChromeClient());
        }
        loadStream();

        // Registered after the first load; unregistered in onDestroyView, which keeps the
        // registrations paired for each view created.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late progress callbacks and posted runnables find null and skip the
        // WebView.
        mWebView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // Fires only when no second tap follows, so it never runs alongside onDoubleTap; it just
        // shows a hint.
        App.showStyledToast(MessageLevel.Info.getCode(), getActivity(), "Double Tap to Toggle Playback!");
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // Plays the overlay flash and asks, over the bus, for playback to toggle; returning true
        // marks the gesture handled.
        mPlayStopImage.startAnimation(fadeAnimation);
        App.getEventBus().post(new BusEvent(EventType.TogglePlayBack));
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Logs the page's console output and drives the loading pin from page progress, and once the
     * page is loaded it tells the page the current quality.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            ReminderUtils.log(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the console message as handled by this client.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress can arrive after the views are unbound or the fragment is detached; in that
            // case there is nothing to update.
            if (mProgressPin == null || getActivity() == null) {
                return;
            }

            // The pin is hidden after each completed load, so the first progress update of the
            // next load shows it again with a fade-in.
            if (mProgressPin.getVisibility() == View.GONE) {
                mProgressPin.setVisibility(View.VISIBLE);
                mProgressPin.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            if (mProgressPin == null || getActivity() == null) {
                return;
            }

            // Hides the pin only at 100% while it is showing. streamLoaded is set only when
            // online, because an offline load shows the local page; the next NetworkState event
            // then loads the real stream. The page then gets getStreamPlayed with the current
            // quality code.
            if (progress == 100 && mProgressPin.getVisibility() == View.VISIBLE) {

                mProgressPin.setVisibility(View.GONE);
                mProgressPin.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));

                if (App.isNetworkAvailable(null))
                    streamLoaded = true;
                // The view may already be destroyed while the page is still loading
                if (mWebView != null)
                    mWebView.loadUrl("javascript:getStreamPlayed('" + App.getStreamQuality().code + "')");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the quality for the current connection type each time the fragment comes back
        // to the foreground.
        applyNetworkQuality();
    }

    /* Events received from the event bus
     * @param event*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent event) {

        // When the network state changes, the stream is loaded if it has not finished loading yet,
        // and the quality for the new connection is applied. Exceptions are printed, not rethrown.
        if (event.type == com.nortaro.models.EventType.NetworkState) {

            try {
                if (!streamLoaded)
                    loadStream();
                applyNetworkQuality();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event.type == com.nortaro.models.EventType.SwitchStation) {

            // A station change always reloads the page, because the stream URL comes from the
            // selected station. Any exception is dropped.
            try{
                loadStream();
            }catch (Exception e){}

        } else if (event.type == com.nortaro.models.EventType.SwitchStream) {
            try {
                // The radios show the stored quality (codes 1-4 follow QualityLevel's order),
                // checked without the listener so no second switch is sent.
                mAudioQualityRadioGroup.setOnCheckedChangeListener(null);
                checkQualityButton(App.getStreamQuality().ordinal() + 1);
                mAudioQualityRadioGroup.setOnCheckedChangeListener(qualityListener);

                // A loaded page is only told the new quality code; the call is posted to the
                // WebView's queue. An unloaded one gets a full reload instead.
                if (streamLoaded) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be destroyed before this runs.
                            if (mWebView == null) return;
                            mWebView.loadUrl("javascript:changedStream('" + App.getStreamQuality().code + "')");

                        }
                    });
                } else {
                    loadStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
