/*
 * Runs the course flow end to end under Robolectric. MainActivity's course button opens
 * CourseDialogFragment, and a pick in its list starts CoursesActivity, whose WebView loads a page
 * and exposes a bridge named Android. StationServerRule's server is started once for the class.
 * Bridge methods run on a worker thread, as WebView would call them, and then the main looper is
 * idled so the dialogs they post can be read through ShadowDialog. The second test covers the exit
 * prompt from back and home, the file chooser result and the download listener.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortaro.fragments.CourseDialogFragment;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The course dialog lists the courses, a pick opens the course page with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @BeforeClass
    public static void startServer() {
        StationServerRule.server();
    }

    /**
     * Assumes the newest dialog is a MaterialDialog with a content view, and reads its text.
     */
    static String latestDialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Runs a bridge call on a thread of its own, as the WebView does, then idles the UI thread. */
    static void onBridgeThread(Runnable call) throws InterruptedException {
        // An exception on the worker is carried back here, because a throw on another thread would
        // not fail the test by itself.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        bridge.start();
        // join lets the call finish before the assertion and the idle, so anything it posts to the
        // main thread is already queued.
        bridge.join();
        assertNull(failure.get());
        // Runs what the bridge posted to the main looper, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CoursesActivity openCourse() {
        // Starts CoursesActivity directly, with the first course's details under the url extra,
        // skipping the dialog.
        Intent intent = new Intent().putExtra("url", App.getCourses().get(0).getDetails());
        return Robolectric.buildActivity(CoursesActivity.class, intent).setup().get();
    }

    @Test
    public void courseDialogPickOpensTheCoursePageWithItsBridge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.courseButtonView).performClick();
        // The fragment need not exist right after the click, so the test polls until a fragment
        // tagged course is found.
        StationServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("course") != null);
        CourseDialogFragment dialog = (CourseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("course");
        RecyclerView list = dialog.getView().findViewById(R.id.rv_course);
        assertEquals(App.getCourses().size(), list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView makes it create child views; without this,
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        ((ImageView) list.getChildAt(0).findViewById(R.id.course_logo)).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CoursesActivity.class.getName(), started.getComponent().getClassName());

        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class, started).setup().get();
        WebView web = courses.findViewById(R.id.webView);
        // The loaded address must equal the selected station's high URL.
        assertEquals(App.getSelectedStation().getHighUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("NortaRo", web.getSettings().getUserAgentString());
        CoursesActivity.JavascriptBridge bridge = (CoursesActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("Android");
        onBridgeThread(() -> bridge.showAlert("Course saved"));
        assertEquals("Course saved", latestDialogText());
        onBridgeThread(bridge::promptForCourseExit);
        assertEquals("Are you sure you want to exit courses?", latestDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(
                com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(courses.isFinishing());
    }

    @Test
    public void backHomeFileChooserAndDownload() throws Exception {
        CoursesActivity courses = openCourse();
        courses.onBackPressed();
        assertEquals("Are you sure you want to exit courses?", latestDialogText());
        // Clearing the recorded dialogs makes the next read come from the home item rather than
        // from the one the back press left.
        ShadowDialog.reset();
        assertTrue(courses.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals("Are you sure you want to exit courses?", latestDialogText());

        WebView web = courses.findViewById(R.id.webView);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Calls the chrome client's file chooser as the WebView would, with picked::set as the
        // callback that receives the chosen URIs.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::set, null);
        Intent chooser = shadowOf(courses).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/notes.pdf");
        // Returning RESULT_OK with the file as data to the chooser request must hand that URI to
        // the callback as its first element.
        shadowOf(courses).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get()[0]);

        // a person who has allowed notifications and storage taps a file link once
        shadowOf(courses.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "https://course.tunewave.example/files/lesson1.pdf";
        // The arguments follow DownloadListener.onDownloadStart: url, user agent, content
        // disposition, mime type and content length.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "NortaRo", "", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) courses.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued with the system DownloadManager, and it is for the tapped
        // url.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }
}
