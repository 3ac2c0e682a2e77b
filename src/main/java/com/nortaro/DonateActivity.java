/*
 * Hosts the donation web page in a WebView and links it to native dialogs. onCreate binds the
 * views, configures the WebView, installs the clients, loads the donate_url resource and registers
 * on the EventBus. Page script reaches JavascriptBridge under the name Android. Native code calls
 * back into the page with javascript: URLs, once after loading and again on Back. The pageLoaded
 * flag is set when a load finishes while the network is up. It decides whether Back goes to the
 * page or to the exit dialog, and whether a network event retries the load. File picks go through
 * filePathCallback and the system chooser, and return in onActivityResult.
 */
package com.nortaro;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.NotificationData;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TitleBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DonateActivity extends AppCompatActivity {

    private static final String TAG = DonateActivity.class.getSimpleName();
    /**
     * Set by the view binding and nulled in onDestroy, so code that may run after destruction
     * checks it for null first.
     */
    @BindView(R.id.webview)
    WebView mWebView;

    /**
     * Shared by openFileChooser and both result handlers; results carrying any other request code
     * are ignored by this activity's picker logic.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Filled from the donate_url resource in onCreate before the first loadPage, and reused by
     * every later reload triggered from network events.
     */
    String url;
    @BindView(R.id.loading_indicator)
    AVLoadingIndicatorView mProgressPin;

    /**
     * Single-URI callback, answered with the result's data URI in onActivityResult only when
     * filePathCallback is not pending, then cleared after that one use.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser. It is answered once and cleared, so a later
     * result with no pending callback is dropped.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Becomes true only at progress 100 while the network is reported available; once true it
     * stays true for the life of the activity.
     */
    boolean pageLoaded = false;

    public class JavascriptBridge {
        /**
         * Used only to read the app_name string for the alert title.
         */
        Context context;

        JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void promptForCourseExit() {
            // The WebView calls bridge methods on its own thread; dialogs are shown on the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promptForCourseExit();
                    }
                });
                return;
            }
            // Shows the same confirmation that Back (before a load completes) and the toolbar Up
            // button show.
            confirmExit();
        }

        @JavascriptInterface
        public void showAlert(String msg) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(msg);
                    }
                });
                return;
            }
            // The app name becomes the title and the page's text the body. Neither button has a
            // callback, so both only dismiss and the page learns nothing about the choice.
            MaterialDialog.Builder dialogBuilder = buildDialog(context.getString(R.string.app_name), msg);

            dialogBuilder.positiveText("OK");
            dialogBuilder.negativeText("Cancel");
            dialogBuilder.show();
        }
    }

    /**
     * Starts from the app-wide builder so the styling matches other dialogs, then sets title and
     * body; callers add buttons and call show themselves.
     */
    private MaterialDialog.Builder buildDialog(String title, String content) {
        MaterialDialog.Builder dialogBuilder = App.createDialogBuilder(this);
        dialogBuilder.title(title);
        dialogBuilder.content(content);

        return dialogBuilder;
    }

    /**
     * Called from onCreate and again on network-state events until some load has completed.
     */
    private void loadPage(){
        mWebView.loadUrl(url);
    }

    /**
     * Turns the picker's result Intent into the Uri array the WebView expects and completes
     * filePathCallback. A cancelled pick, or one with no Intent, passes null, which the WebView
     * treats as no file chosen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, final int resultCode, final Intent data)
    {
        // Only results for this request with a callback still pending go on; otherwise the
        // WebView's callback is left untouched.
        if (requestCode != INPUT_FILE_REQUEST_CODE || filePathCallback == null) {
            return;
        }


        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            // A multi-select result lists its files in ClipData, giving one array slot per item in
            // the same order; three picked files give a three-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When the Intent also carries a data URI, that single URI replaces any clip-data
            // array. For example, one clip item plus a data string yields a one-element array
            // built from the data string.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // The WebView expects one answer per onShowFileChooser call. Clearing the field afterwards
        // lets the next file input install a fresh callback.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;


    }

    /**
     * Sends page console output to the app log, drives the loading indicator from page progress,
     * and forwards file-input requests to the system picker.
     */
    public class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            ReminderUtils.log(TAG, cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            // Returning true marks the console message as handled here.
            return true;
        }

        /**
         * Trace for one load: progress 10 with the indicator hidden fades it in; 60 changes
         * nothing; 100 fades it out, may set pageLoaded, and queues the listener-details call.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // A repeated 100 for a page already shown as loaded changes nothing.
            if(mProgressPin != null && newProgress == 100 && mProgressPin.getVisibility() == View.GONE) {
                return;
            }

            if(mProgressPin != null) {
                if (mProgressPin.getVisibility() == View.GONE) {
                    mProgressPin.setVisibility(View.VISIBLE);
                    mProgressPin.startAnimation(AnimationUtils.loadAnimation(DonateActivity.this, android.R.anim.fade_in));
                }
            }

            if(mProgressPin != null) {
                if (newProgress == 100 && mProgressPin.getVisibility() == View.VISIBLE) {
                    mProgressPin.setVisibility(View.GONE);
                    mProgressPin.startAnimation(AnimationUtils.loadAnimation(DonateActivity.this, android.R.anim.fade_out));

                    // Counting a finished load only when the network is up means a page that
                    // finished offline leaves the flag false, so the next NetworkState event
                    // reloads it.
                    if (App.isNetworkAvailable(null)) {
                        pageLoaded = true;
                    }

                    if(mWebView != null) {
                        // Posting runs the script after this callback returns; the inner null
                        // check covers onDestroy happening before the queued run.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    // Passes the user id into the page's fnGetListenerDetails as a
                                    // single-quoted string literal.
                                    mWebView.loadUrl("javascript:fnGetListenerDetails('" + App.getUserId() + "')");
                                }
                            }
                        });
                    }
                }
            }
        }

        //** Android 5.0+ file chooser
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams)
        {
            // The callback is kept for handleFileChooserResult; returning true tells the WebView
            // that the app will answer it.
            filePathCallback = callback;
            DonateActivity.this.openFileChooser();
            return true;
        }

    }

    /**
     * Asks for any MIME type among openable content through a chooser; the pick comes back in
     * onActivityResult under INPUT_FILE_REQUEST_CODE.
     */
    private void openFileChooser()
    {
        Intent i = new Intent( Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        startActivityForResult(Intent.createChooser(i, "File Chooser"), INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Shows a text notification received from the event bus. It does nothing when the notification
     * or its body is null, and the dialog can only be closed through its buttons.
     */
    private void showNotificationPopup(NotificationData notification){
        ReminderUtils.log(TAG, "showNotificationPopup");

        if(notification == null){
            return;
        }

        if(notification.getBody() == null){
            return;
        }


        MaterialDialog.Builder dialogBuilder = App.createDialogBuilder(this);
        // An empty or null title falls back to the app name, both here and in the share text
        // below.
        dialogBuilder.title(StringUtils.isNullOrEmpty(notification.title)?getString(R.string.app_name):notification.title);
        dialogBuilder.cancelable(false);
        dialogBuilder.iconRes(R.mipmap.ic_launcher);

        if(notification.isHtml)
            dialogBuilder.content(Html.fromHtml(notification.getBody()));
        else
            dialogBuilder.content(notification.getBody());

        dialogBuilder.neutralText("SHARE");
        dialogBuilder.neutralColorRes(android.R.color.holo_red_dark);
        dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String title = StringUtils.isNullOrEmpty(notification.title)?getString(R.string.app_name):notification.title;

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The shared text is the trimmed title in asterisks, a newline, then the raw body;
                // for example, title " News " with body "Hi" gives "*News*\nHi".
                share.putExtra(Intent.EXTRA_TEXT, "*" + title.trim() + "*" + "\n" + notification.getRawBody());
                share.setType("text/plain");
                startActivity(share);
            }
        });
        dialogBuilder.positiveText("OK");
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                // Pressing OK also removes the matching status-bar notification by its
                // notification_id.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notification.notification_id);

            }
        });

        dialogBuilder.show();
    }

    /**
     * Loads image_url as a bitmap without blocking. When it is ready, shows
     * ImageViewDialogFragment with the bitmap and the notification as parcelable arguments; an
     * empty URL shows nothing.
     */
    private void showNotificationWithImagePopup(final NotificationData notification) {
        ReminderUtils.log(TAG, "showNotificationWithImagePopup");

        if(notification == null){
            return;
        }

        if(StringUtils.isNullOrEmpty(notification.image_url)){
            return;
        }

        Glide.with(this)
                .asBitmap()
                .load(notification.image_url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap result, @Nullable Transition<? super Bitmap> transition) {

                        if(result == null)
                            return;

                        ImageViewDialogFragment fragment = new ImageViewDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("image", result);
                        arguments.putParcelable("NotificationData", notification);
                        fragment.setArguments(arguments);

                        fragment.show(getSupportFragmentManager(), "");
                    }

                });
    }

    /**
     * Only OK finishes the activity, and Cancel just dismisses. It is reached from Back before a
     * load, from the Up button and from the page's promptForCourseExit.
     */
    public void confirmExit(){

        MaterialDialog.Builder dialogBuilder = buildDialog(getString(R.string.app_name), "Are you sure you want to exit?");

        dialogBuilder.positiveText("OK");
        dialogBuilder.negativeText("Cancel");
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });

        dialogBuilder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker result goes to whichever callback is pending, with the multi-URI
        // filePathCallback taking priority over uploadMessage.
        if(requestCode == DonateActivity.INPUT_FILE_REQUEST_CODE)
        {
            if (null == this.uploadMessage && null == this.filePathCallback) {
                return;
            }

            // For the single-URI path, a cancelled result or a missing Intent becomes null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            if(filePathCallback != null)
            {
                handleFileChooserResult(requestCode, resultCode, intent);
            }
            else if(uploadMessage != null)
            {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        }
    }

    @Override
    public void onBackPressed() {

        // After a load, Back is handed to the page's fnPressedBackButton and the activity stays
        // open. The page can then ask for the exit dialog through the bridge.
        if(mWebView != null && pageLoaded){
            mWebView.loadUrl("javascript:fnPressedBackButton()");
        }else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take the selected
        // station's theme.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_donate);
        // Fills mToolbar, mProgressPin and mWebView; everything below uses them.
        ButterKnife.bind(this);

        url = getResources().getString(R.string.donate_url);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            getSupportActionBar().setTitle(
                    TitleBuilder.build(this, "Donate", ReminderUtils.resolveThemeColor(R.attr.colorPrimary, this),
                            getString(R.string.title_font))
            );

        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(R.attr.colorPrimary, this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added before the first load so the page's scripts can find the Android object from the
        // start.
        mWebView.addJavascriptInterface(new JavascriptBridge(this), "Android");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUserAgentString("NortaRo");

        ReminderUtils.log(TAG, mWebView.getSettings().getUserAgentString());


        // Returning false keeps every link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        mWebView.setWebChromeClient(new FileChooserChromeClient());

        // Loaded only after both clients are installed, so progress and console messages of the
        // first load reach them.
        loadPage();

        // Paired with the unregister in onDestroy; events are delivered on the main thread to
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the field null, queued runnables and late progress callbacks skip their WebView
        // work through their null checks.
        mWebView = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent busEvent) {
        // A network-state change retries the load until one has completed; once pageLoaded is true
        // it is ignored.
        if (busEvent.type == EventType.NetworkState) {
            try {

                if(!pageLoaded)
                   loadPage();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if(busEvent.type == EventType.Notification){
            // A notification with an image URL gets the image popup; otherwise it gets the text
            // dialog.
            if(StringUtils.isNullOrEmpty(busEvent.notificationData.image_url)){
                showNotificationPopup(busEvent.notificationData);
            }
            else {
                showNotificationWithImagePopup(busEvent.notificationData);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Up asks for exit confirmation, and every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
        }
        return true;
    }
}
