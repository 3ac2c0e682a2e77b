/*
 * Tests FeedbackActivity's form and FeedbackIntentService's upload against the StationServer from
 * StationServerRule, which records each posted feedback with its fields and file parts. A form is
 * used only after its station programs arrive. A program is chosen by tapping the subject field,
 * filtering the picker dialog and clicking its single match. A valid submit finishes the activity
 * and starts the service, and the test runs that service intent by hand. The failure tests point
 * the proxy port at a dead port, check notification 1490 and its RETRY action, and replay that
 * action once the server is the proxy again.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.FeedbackRequest;
import com.nortaro.utils.FeedbackIntentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StationServer;

/** The feedback form, its checks and attachments, and the upload by FeedbackIntentService. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Shared by every test in the class. Its recorded feedbacks pile up, so tests either read the
     * last entry or compare against a count taken beforehand.
     */
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    /** Collects what parts of the app post on the bus. */
    public static class BusRecorder {
        /**
         * Filled in post order; the tests read it only after unregistering.
         */
        final List<BusEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BusEvent event) {
            events.add(event);
        }
    }

    private static FeedbackActivity openForm() {
        return openForm(null);
    }

    private static FeedbackActivity openForm(Intent intent) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The form is only usable once its station programs have loaded, so every test waits for a
        // non-empty stationPrograms list.
        StationServerRule.waitFor(() -> !activity.stationPrograms.isEmpty());
        return activity;
    }

    /**
     * Depth-first search, root included, that returns the first view of the given type, or null
     * when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the program field, searches the picker for the text and picks the first match. */
    private static void pickProgram(FeedbackActivity activity, String search) {
        long t = SystemClock.uptimeMillis();
        // A down and then an up at (1,1), both at time t, make the tap that opens the picker
        // dialog read on the next line.
        activity.mSubjectAutoET.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.mSubjectAutoET.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(picker, EditText.class).setText(search);
        ListView list = find(picker, ListView.class);
        // populateItems makes the adapter build its rows, so the filtered count and child 0 are
        // available.
        shadowOf(list).populateItems();
        // The search text must narrow the list to exactly one program, so the pick cannot be
        // ambiguous.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** A voice take as the recorder leaves it in the app folder. */
    private static File takeInAppFolder(Context context) throws Exception {
        // The take is placed under NortaRo in the app's external dir, and the upload tests expect
        // a file there to be deleted after a successful send.
        File dir = new File(App.getExternalDirPath(context), "NortaRo");
        dir.mkdirs();
        File take = new File(dir, SystemClock.elapsedRealtimeNanos() + ".m4a");
        Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
        return take;
    }

    @Test
    public void validFeedbackIsSubmittedAndUploadedWithItsAttachments() throws Exception {
        App.setUserFullName("Amina");
        App.setUserEmail("amina@example.org");
        App.setUserMobile("9876543210");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomFeedbackView).performClick(); // the bottom bar's feedback entry
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity activity = openForm(open);
        assertEquals("Amina", activity.nameET.getText().toString());
        assertEquals("amina@example.org", activity.emailEt.getText().toString());
        // The stored mobile number comes back from the country code picker with the +91 prefix.
        assertEquals("+919876543210", activity.ccp.getFullNumberWithPlus());
        // Tajweed Class is in the app-wide program list, so its absence from programNames shows
        // the form filters by station.
        assertTrue(App.getPrmsProgramList().contains("Tajweed Class"));
        assertEquals(12, activity.programNames.size()); // the selected (main) station's programs only
        assertFalse(activity.programNames.contains("Tajweed Class"));

        pickProgram(activity, "tafsir");
        assertEquals("Morning Tafsir", activity.mSubjectAutoET.getText().toString());
        activity.nameET.setText("Amina K");
        activity.feedbackTextEt.setText("Please repeat the lecture");
        File take = takeInAppFolder(activity);
        // The take goes in through addAudioFile, while the image is pushed straight into
        // imageFiles, skipping the gallery path that is tested separately.
        activity.addAudioFile(take);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{9, 9});
        activity.imageFiles.add(picked);
        activity.mSubmitButton.performClick();

        // Submitting also saves the edited name back as the user's full name.
        assertEquals("Amina K", App.getUserFullName());
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(FeedbackIntentService.class.getName(), intent.getComponent().getClassName());
        // The started service intent does not run by itself, so it is handled here, synchronously,
        // before the server is read.
        Robolectric.buildIntentService(FeedbackIntentService.class, intent).create().handleIntent();

        StationServer.Feedback sent = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("103", sent.field("programCode"));
        assertEquals("Amina K", sent.field("name"));
        assertEquals("Please repeat the lecture", sent.field("feedback_text"));
        assertEquals("+919876543210", sent.field("full_mobile"));
        // Attachments arrive as indexed multipart parts: audioAttachments[0] holds the take under
        // its file name, and imageAttachments[0] holds the two picked bytes.
        assertEquals(take.getName(), sent.files("audioAttachments[0]").get(0).fileName);
        assertEquals(2, sent.files("imageAttachments[0]").get(0).data.length);
        // After the upload, the app stores the user id the server returned.
        assertEquals(String.valueOf(sent.userId), App.getUserId());
        // done: the progress notification is gone, the take in the app folder deleted, the picked image kept
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(take.exists());
        assertTrue(picked.exists());
    }

    @Test
    public void submitRefusesWithItsMessages() throws Exception {
        App.setUserFullName("");
        App.setUserMobile("");
        FeedbackActivity activity = openForm();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the first check fail; the original network info is put
        // back before the other checks.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.mSubmitButton.performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Each later click fixes one more field, which shows the order of the checks: name,
        // program, mobile number, then content.
        activity.mSubmitButton.performClick();
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Name", activity.nameET.getError().toString());
        activity.nameET.setText("Yusuf");
        activity.mSubmitButton.performClick();
        assertEquals("Choose a Program", ShadowToast.getTextOfLatestToast());
        pickProgram(activity, "youth");
        // Five digits fail the mobile check, while ten digits pass it.
        activity.mobileNumberEt.setText("12345");
        activity.mSubmitButton.performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        activity.mobileNumberEt.setText("9876543210");
        activity.mSubmitButton.performClick();
        assertEquals("Enter FeedBack or Record Audio or Attach Image", ShadowToast.getTextOfLatestToast());
        // None of the refused submits starts the upload service or closes the form.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageIsAttachedThroughThePermissionRequestAndTheGallery() throws Exception {
        FeedbackActivity activity = openForm();
        ShadowActivity shadow = shadowOf(activity);
        // The permissions requested from the menu must match getRequiredPermissions exactly and in
        // the same order.
        String[] needed = FeedbackActivity.getRequiredPermissions();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_attach_image));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(needed), Arrays.asList(request.requestedPermissions));
        int[] results = new int[needed.length];
        // The grant goes on the shadow application as well as into the results, so checks the
        // activity makes afterwards see it too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(source.isShowing());
        source.setSelectedIndex(1); // Gallery
        source.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Choosing Gallery starts an ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri photo = Uri.parse("content://com.example.gallery/images/7");
        // The content URI is backed by a three-byte stream, which the activity copies into a file
        // in imageFiles; hence the expected length of 3.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, activity.imageFiles.size());
        assertEquals(3, activity.imageFiles.get(0).length());
        assertEquals(View.VISIBLE, activity.mImageAttach.getVisibility());
        assertEquals("1 image(s) added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageOptionOfTheChooserOpensTheSourcesWhereStorageWriteIsNeverGranted() throws Exception {
        FeedbackActivity activity = openForm();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar)); // any other item: the chooser
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        chooser.setSelectedIndex(1); // Attach Image
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        // from API 33 (Robolectric runs 35) the system refuses WRITE_EXTERNAL_STORAGE; the user allows the rest
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Builds the results in request order, denying only WRITE_EXTERNAL_STORAGE and granting
        // the rest on the application as well.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean write = android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(request.requestedPermissions[i]);
            results[i] = write ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (!write) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The source dialog still opens even though the write permission was denied.
        assertEquals("Choose a source", source.getTitleView().getText().toString());
        assertTrue(source.isShowing());
    }

    /** Runs the upload while nothing answers at the server's address. */
    private static void uploadWhileServerIsDown(Intent intent) throws Exception {
        // Port 0 gets a free port, and closing the socket right away leaves nothing listening
        // there, so the upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Robolectric.buildIntentService(FeedbackIntentService.class, intent).create().handleIntent();
        } finally {
            // The finally block makes the server the proxy again even if handling throws, so later
            // tests can still reach it.
            server.useAsProxy();
        }
    }

    @Test
    public void retryAfterASecondFailureSendsTheSecondFeedback() throws Exception {
        // Two failed uploads in a row both use notification 1490, so the second failure takes the
        // place of the first.
        for (String text : new String[]{"First question", "Second question"}) {
            FeedbackRequest request = new FeedbackRequest("205", "NA", "NA", "NA", "", "Hafsa", "9876543210",
                    text, new ArrayList<>(), new ArrayList<>(), "+91", "+919876543210");
            uploadWhileServerIsDown(new Intent(RuntimeEnvironment.getApplication(), FeedbackIntentService.class)
                    .setAction("com.nortaro.updatefeedback").putExtra("Data", request));
        }
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The RETRY action on 1490 carries the latest failed request, so the resend must be the
        // second question and not the first.
        Intent retry = shadowOf(shadowOf(nm).getNotification(1490).actions[0].actionIntent).getSavedIntent();
        int before = server.feedbacks().size();
        Robolectric.buildIntentService(FeedbackIntentService.class, retry).create().handleIntent();
        // The retry sends exactly one feedback.
        assertEquals(before + 1, server.feedbacks().size());
        assertEquals("Second question", server.feedbacks().get(before).field("feedback_text"));
    }

    @Test
    public void failedUploadShowsRetryWhichResendsTheSameRequest() throws Exception {
        // The take is a real file, so the test can see it survive the failure and disappear after
        // the retry succeeds.
        File take = takeInAppFolder(RuntimeEnvironment.getApplication());
        FeedbackRequest request = new FeedbackRequest("205", "NA", "NA", "NA", "", "Hafsa", "9876543210",
                "Can you repeat it?", new ArrayList<>(Arrays.asList(take.getAbsolutePath())), null, "+91", "+919876543210");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackIntentService.class)
                .setAction("com.nortaro.updatefeedback").putExtra("Data", request);
        BusRecorder bus = new BusRecorder();
        // The recorder is registered only around the failing upload and unregistered in finally,
        // so a throw cannot leave it on the default bus for later tests.
        EventBus.getDefault().register(bus);
        int before = server.feedbacks().size();
        try {
            uploadWhileServerIsDown(intent);
        } finally {
            EventBus.getDefault().unregister(bus);
        }

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification failed = shadowOf(nm).getNotification(1490);
        assertEquals("Failed posting feedback!", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("RETRY", failed.actions[0].title.toString());
        // The failure is also posted on the bus as FeedbackFailAlert, carrying the same request,
        // which is checked here by its name field.
        assertEquals(EventType.FeedbackFailAlert, bus.events.get(0).type);
        assertEquals("Hafsa", bus.events.get(0).feedbackRequest.name);
        assertTrue(take.exists());
        // Nothing reached the server during the failed attempt.
        assertEquals(before, server.feedbacks().size());

        // getSavedIntent reads the intent wrapped in the action's PendingIntent, and that intent
        // is then handled as a fresh service start.
        Intent retry = shadowOf(failed.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(FeedbackIntentService.class, retry).create().handleIntent();
        StationServer.Feedback sent = server.feedbacks().get(before);
        assertEquals("205", sent.field("programCode"));
        assertEquals("Can you repeat it?", sent.field("feedback_text"));
        assertEquals(take.getName(), sent.files("audioAttachments[0]").get(0).fileName);
        // Once the resend succeeds, notification 1490 is cleared and the take is deleted.
        assertNull(shadowOf(nm).getNotification(1490));
        assertFalse(take.exists());
    }
}
