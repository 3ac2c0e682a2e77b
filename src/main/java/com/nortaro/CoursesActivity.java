/*
 * Shows the selected station's course page in a WebView, with a toolbar and a loading indicator
 * that fades in while a page loads and fades out at full progress. When a page finishes loading,
 * ChromeClient sets pageReady if the network is up and calls the page's fnGetListenerDetails with
 * the user id, but only on the course host. Links to other hosts open in outside apps. File
 * chooser requests park their callback until onActivityResult delivers the picked URIs, and
 * downloads go to DownloadManager, asking for storage permission first on older Android versions.
 * Back presses, the page's bridge calls and EventBus events drive the exit dialog, reloads and
 * notification popups.
 */
package com.nortaro;

import com.afollestad.materialdialogs.MaterialDialog;

import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.NotificationData;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TitleBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.ThreadMode;

public class CoursesActivity extends AppCompatActivity {

    private static final String LOG_TAG = CoursesActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.aviProgressBar)
    AVLoadingIndicatorView mProgressPin;
    @BindView(R.id.webView)
    WebView mWebView;
    /**
     * Set in onCreate from the selected station; its host decides which links stay inside the
     * WebView.
     */
    String courseUrl;
    boolean isForeground;
    private RxPermissions permissionHelper;
    /**
     * Single-URI upload callback; onActivityResult hands it the picked URI only when no array
     * callback is pending.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Stored by onShowFileChooser and cleared after delivery in handleFileChooserResult, so a
     * chooser result arriving with nothing pending is dropped.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Becomes true once a page reaches full progress while the network is available; it decides
     * whether back is passed to the page and whether a network event reloads.
     */
    boolean pageReady = false;

    /**
     * Starts from the app-wide dialog style; callers add buttons and call show.
     */
    private MaterialDialog.Builder createDialogBuilder(String title, String message) {
        MaterialDialog.Builder builderCancel = App.createDialogBuilder(this);
        builderCancel.title(title);
        builderCancel.content(message);
        return builderCancel;
    }

    private void loadCourseUrl() {
        mWebView.loadUrl(courseUrl);
    }

    private boolean isCourseUrl(String url) {
        if (url == null || courseUrl == null)
            return false;
        Uri target = Uri.parse(url);
        String baseHost = Uri.parse(courseUrl).getHost();
        String scheme = target.getScheme();
        // A course URL without a host yields null here, and then no link counts as a course link.
        return baseHost != null
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && baseHost.equalsIgnoreCase(target.getHost());
    }

    /**
     * Routes page console output to the log, drives the progress indicator and opens the file
     * chooser.
     */
    public class ChromeClient extends WebChromeClient {
        public boolean onConsoleMessage(ConsoleMessage cm) {
            ReminderUtils.log(LOG_TAG, cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            // Returning true marks the message as handled by this client.
            return true;
        }

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // A repeated 100 for a page already shown as loaded changes nothing.
            if (mProgressPin != null && progress == 100 && mProgressPin.getVisibility() == View.GONE)
                return;
            // Other progress updates re-show the indicator if it is hidden, so each new page load
            // shows it again.
            if (mProgressPin != null && mProgressPin.getVisibility() == View.GONE) {
                mProgressPin.setVisibility(View.VISIBLE);
                mProgressPin.startAnimation(AnimationUtils.loadAnimation(CoursesActivity.this, android.R.anim.fade_in));
            }
            // At full progress with the indicator still shown: fade it out, mark the page ready
            // only when online, then ask the page for listener details.
            if (mProgressPin != null && progress == 100 && mProgressPin.getVisibility() == View.VISIBLE) {
                mProgressPin.setVisibility(View.GONE);
                mProgressPin.startAnimation(AnimationUtils.loadAnimation(CoursesActivity.this, android.R.anim.fade_out));
                if (App.isNetworkAvailable(null))
                    pageReady = true;

                // The view is nulled in onDestroy, so a late progress callback stops here.
                if (mWebView == null)
                    return;

                // The call is deferred to the view's queue, so the view and its URL are checked
                // again when it runs, because they may have changed by then.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null && isCourseUrl(mWebView.getUrl()))
                            mWebView.loadUrl("javascript:fnGetListenerDetails('" + App.getUserId() + "')");
                    }
                });
            }
        }

        /**
         * Returning true commits to answering the callback later; it is stored and answered in
         * handleFileChooserResult.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            CoursesActivity.this.filePathCallback = filePathCallback;
            CoursesActivity.this.openFileChooser();
            return true;
        }
    }

    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one openFileChooser uses.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] fileChoise = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData, one URI per item.
                if (clipData != null) {
                    fileChoise = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        fileChoise[i] = item.getUri();
                    }
                }
                // A data string replaces the ClipData list, e.g. three ClipData items plus a data
                // string deliver only that one URI.
                if (dataString != null)
                    fileChoise = new Uri[]{Uri.parse(dataString)};
            }
            // On cancel or a missing intent this delivers null, ending the page's pick with no
            // files.
            this.filePathCallback.onReceiveValue(fileChoise);
            this.filePathCallback = null;
        }
    }

    /**
     * Exposed to page scripts as the "Android" object; only methods marked with
     * JavascriptInterface are callable from the page.
     */
    public class JavascriptBridge {
        Context context;

        JavascriptBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void promptForCourseExit() {
            // The WebView calls bridge methods on its own thread; dialogs are shown on the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> promptForCourseExit());
                return;
            }
            showExitDialog();
        }

        @JavascriptInterface
        public void showAlert(String message) {
            // Same re-posting to the UI thread as promptForCourseExit.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> showAlert(message));
                return;
            }
            // Neither button has a callback, so both simply close the dialog.
            MaterialDialog.Builder builderCancel = createDialogBuilder(context.getString(R.string.app_name), message);
            builderCancel.positiveText("OK");
            builderCancel.negativeText("Cancel");
            builderCancel.show();
        }
    }

    /**
     * Code 1 links the result to onActivityResult; allowing multiple picks is why results may come
     * back as ClipData.
     */
    private void openFileChooser() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    /**
     * Shows a notification's text in a dialog that can't be dismissed by tapping outside; with no
     * data or no body nothing appears.
     */
    private void showNotificationPopup(final NotificationData notificationData) {
        ReminderUtils.log(LOG_TAG, "showNotificationPopup");
        if (notificationData == null)
            return;

        if (notificationData.getBody() == null)
            return;


        MaterialDialog.Builder builderCancel = App.createDialogBuilder(this);
        // An empty or null title falls back to the app name, here and in the share text.
        builderCancel.title(StringUtils.isNullOrEmpty(notificationData.title) ? CoursesActivity.this.getString(R.string.app_name) : notificationData.title);
        builderCancel.cancelable(false);
        builderCancel.iconRes(2131623936);
        // HTML bodies are rendered; plain bodies are shown as given.
        if (notificationData.isHtml) {
            builderCancel.content(Html.fromHtml(notificationData.getBody()));
        } else {
            builderCancel.content(notificationData.getBody());
        }
        builderCancel.neutralText("SHARE");
        builderCancel.neutralColorRes(android.R.color.holo_red_dark);
        builderCancel.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                String title = StringUtils.isNullOrEmpty(notificationData.title) ? CoursesActivity.this.getString(R.string.app_name) : notificationData.title;

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Shared text is the trimmed title in asterisks, a newline, then the raw body; a
                // title " News " becomes "*News*" on the first line.
                share.putExtra(Intent.EXTRA_TEXT, "*" + title.trim() + "*" + "\n" + notificationData.getRawBody());
                share.setType("text/plain");
                CoursesActivity.this.startActivity(share);
            }
        });
        builderCancel.positiveText("OK");
        builderCancel.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                NotificationManager nMgr = (NotificationManager) CoursesActivity.this.getSystemService(NOTIFICATION_SERVICE);
                // OK removes the matching system notification by its id.
                nMgr.cancel(notificationData.notification_id);

            }
        });
        builderCancel.show();
    }

    /**
     * Loads the image as a bitmap and then shows it with the notification data in a dialog
     * fragment; without an image URL nothing is shown.
     */
    private void showNotificationWithImagePopup(final NotificationData notificationData) {
        ReminderUtils.log(LOG_TAG, "showNotificationWithImagePopup");
        if (notificationData == null)
            return;

        if (StringUtils.isNullOrEmpty(notificationData.image_url))
            return;


        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(notificationData.image_url)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (bitmap == null)
                            return;

                        ImageViewDialogFragment dialogFragment = new ImageViewDialogFragment();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("image", bitmap);
                        bundle.putParcelable("NotificationData", notificationData);
                        dialogFragment.setArguments(bundle);
                        // The bitmap and the notification data travel to the fragment as arguments
                        // under the keys "image" and "NotificationData".
                        dialogFragment.show(CoursesActivity.this.getSupportFragmentManager(), "");
                    }
                });
    }

    /**
     * Confirming closes the activity; Cancel leaves the course open.
     */
    public void showExitDialog() {
        MaterialDialog.Builder builderCancel = createDialogBuilder(getString(R.string.app_name), "Are you sure you want to exit courses?");
        builderCancel.positiveText("OK");
        builderCancel.negativeText("Cancel");
        builderCancel.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                finish();
            }
        });
        builderCancel.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (this.uploadMessage == null && this.filePathCallback == null) {
                return;
            }
            // Null on cancel or when no intent came back; used only by the single-URI branch.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (this.filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (this.uploadMessage != null) {
                this.uploadMessage.onReceiveValue(result);
                this.uploadMessage = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once the page is ready, back is passed to the page's fnPressedBackButton, which may call
        // promptForCourseExit; until then back asks to exit directly.
        if (mWebView != null && pageReady)
            mWebView.loadUrl("javascript:fnPressedBackButton()");
        else
            showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_webview);
        // Binding must precede every use of mToolbar, mProgressPin and mWebView below.
        ButterKnife.bind(this);
        courseUrl = App.getSelectedStation().getHighUrl();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(TitleBuilder.build(this, "Courses", ReminderUtils.resolveThemeColor(com.google.android.material.R.attr.colorOnPrimary, CoursesActivity.this), CoursesActivity.this.getString(2131755047)));
        permissionHelper = new RxPermissions(this);
        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(com.google.android.material.R.attr.colorOnPrimary, CoursesActivity.this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added before the first load so the course page can see the Android object.
        mWebView.addJavascriptInterface(new JavascriptBridge(this), "Android");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString("NortaRo");

        ReminderUtils.log(LOG_TAG, mWebView.getSettings().getUserAgentString());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isCourseUrl(url))
                    return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
        mWebView.setWebChromeClient(new ChromeClient());

        // Loaded after the clients are set, so the first page already gets progress and link
        // handling.
        loadCourseUrl();

        // Paired with the unregister in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                RxPermissions permissionHelper = new RxPermissions(CoursesActivity.this);
                // On Android 13 and later no storage permission is asked before downloading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                    // Enqueued: the combined request below would enqueue it a second time.
                    return;
                } else if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Without storage permission the download waits for the user's answer, handled
                    // in downloadWithPermission.
                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> downloadWithPermission(url, userAgent, contentDisposition, mimetype, contentLength, granted), Throwable::printStackTrace);

                } else {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                    return;
                }

                if (!isForeground) {
                    // Requests notification and storage permissions together; the download starts
                    // only if the combined result is granted.
                    permissionHelper.requestEachCombined(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(result -> downloadWithPermissionResult(url, userAgent, contentDisposition, mimetype, contentLength, result), Throwable::printStackTrace);
                } else
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);

            }

            // A refusal shows an error toast and nothing is downloaded.
            private void downloadWithPermission(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Boolean granted) throws Throwable {
                if (granted) {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                } else {
                    App.showStyledToast(MessageLevel.Error.getCode(), CoursesActivity.this, "Storage permission is required to download files...");
                }
            }

            private void downloadWithPermissionResult(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Permission permissionResult) throws Throwable {
                // The combined result counts as granted only when every requested permission was
                // granted.
                if (permissionResult.granted) {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });

    }

    /**
     * Queues the file with DownloadManager, sending the WebView's cookies for the URL and the
     * given user agent so the server sees the same session. The file name is guessed from the URL,
     * Content-Disposition and MIME type, and the file is saved under the public Downloads folder
     * with a notification shown during and after the download.
     */
    void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading File...");
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition,
                mimetype));


        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Enqueueing returns at once; the transfer runs in the system download service.
        dm.enqueue(request);
        App.showToast(getApplication(), "Downloading file...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the view lets pending progress callbacks and posted runnables, which check for
        // null, stop instead of touching a destroyed view.
        mWebView = null;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread, so the handlers below can show dialogs directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent busEvent) {

        if (busEvent.type == EventType.NetworkState) {
            try {
                // A network change reloads only when no page has finished loading while online,
                // e.g. the activity opened offline and connectivity returned.
                if (!pageReady)
                    loadCourseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (busEvent.type == EventType.Notification) {
            // Notifications with an image URL get the image dialog; others get the text dialog.
            if (StringUtils.isNullOrEmpty(busEvent.notificationData.image_url)) {
                showNotificationPopup(busEvent.notificationData);
            } else {
                showNotificationWithImagePopup(busEvent.notificationData);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home asks to exit; true is returned for every item, marking each as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                break;
        }
        return true;
    }

}
