/*
 * Sends one feedback form, with its image and audio attachments, to the API as a synchronous
 * multipart request. onHandleIntent reads the parcel into the feedback field and posts an
 * indeterminate progress notification. It keeps that notification's builder in a field, then calls
 * uploadFeedback. The reply counts as a success only when it holds a positive userId. In that case
 * the id is stored, the notification is cancelled and attachments in the app folder are deleted.
 * Every other outcome, including any thrown exception, goes to showFailureNotification. That
 * method turns the same notification into a failure message with a RETRY action that resends the
 * same parcel.
 */
package com.nortaro.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.FeedbackRequest;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

/**
 * Uploads one feedback submission per intent with action "com.nortaro.updatefeedback". It shows
 * a progress notification and, on failure, a notification with a RETRY action. IntentService
 * handles intents one at a time on a worker thread.
 */
public class FeedbackIntentService extends IntentService {
    private static final String TAG = FeedbackIntentService.class.getSimpleName();
    /**
     * Assigned in onCreate, which runs before any onHandleIntent call, so the notify and cancel
     * calls below can rely on it.
     */
    NotificationManager notificationManager;
    /**
     * Set anew for each accepted intent. While it is still null, showFailureNotification does
     * nothing at all, including not posting its bus event.
     */
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the parcel of the intent currently being handled; the upload and the retry intent both
     * read it from here.
     */
    FeedbackRequest feedback;
    /**
     * One fixed id is used, so the progress, failure and retry notifications replace each other
     * instead of stacking.
     */
    private int notificationId = 1490;

    public FeedbackIntentService() {
        super("FeedbackIntentService");
    }

    /**
     * Deletes an attachment only when its parent directory string equals the app's NortaRo
     * folder exactly. Files picked from anywhere else are left alone.
     */
    private void deleteIfInAppDir(File origFile) {
        try {
            if (origFile == null) return;
            if (!origFile.exists()) return;
            String dirPath = origFile.getParent();
            // The comparison is an exact string match, so the same folder written with a trailing
            // separator or a different case does not match and the file is kept.
            String path = App.getExternalDirPath(FlowManager.getContext()) + File.separator + "NortaRo";
            if (dirPath.contentEquals(path)) origFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the extension from the file's URI form and looks it up in the platform MIME map.
     * Returns null when there is no extension or the extension is not in the map.
     */
    public static String getMimeType(File file) {
        String type = null;
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Creates or updates the upload channel each time before building. The notification is ongoing
     * with an indeterminate bar, so the user can't swipe it away during the upload. Tapping it
     * opens MainActivity with CLEAR_TOP.
     */
    private androidx.core.app.NotificationCompat.Builder createProgressNotification() {

        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(getString(R.string.feedback_channel_id),
                "Feedback Upload Channel", NotificationManager.IMPORTANCE_DEFAULT);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(channel);

        return new androidx.core.app.NotificationCompat.Builder(this, getString(R.string.feedback_channel_id))
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Posting Feedback")
                .setAutoCancel(false)
                .setOngoing(true)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText("Posting Feedback"))
                .setProgress(0, 100, true)
                .setContentIntent(pendingIntent);
    }

    private void showFailureNotification() {
        if (notificationBuilder == null) return;
        // The bus event carries the failed feedback so that open screens can react. It is only
        // reached when a progress notification was built for this intent.
        org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.FeedbackFailAlert, feedback));
        // Mirrors what onHandleIntent accepts (same action, parcel under "Data"), so tapping RETRY
        // runs the whole upload again. Request code 0 with FLAG_UPDATE_CURRENT means a later
        // failure overwrites the extras of an earlier pending retry.
        Intent intent = new Intent(getApplicationContext(), FeedbackIntentService.class)
                .setAction("com.nortaro.updatefeedback")
                .setAction("com.nortaro.updatefeedback")
                .putExtra("Data", feedback);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Reuses the progress builder, so the title, icon and tap target stay the same. Clearing
        // ongoing and the progress bar lets the failed notification be dismissed.
        notificationBuilder
                .setOngoing(false)
                .setAutoCancel(false)
                .setOngoing(false)
                .setProgress(0, 0, false)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText("Failed posting feedback!"))
                .addAction(0, "RETRY", pendingIntent)
                .setContentText("Failed posting feedback!");
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Builds the attachment parts and then sends the form. The index counts every listed path,
     * even missing files, so names can skip numbers. For example, paths [a, missing, c] give
     * imageAttachments[0] and imageAttachments[2].
     */
    private void uploadFeedback(final Intent intent) throws Exception {
        List<MultipartBody.Part> imageParts = new ArrayList<>();
        List<MultipartBody.Part> audioParts = new ArrayList<>();
        if (feedback != null) {
            if (!feedback.imageFilePaths.isEmpty()) {
                int i = 0;
                for (String uri : feedback.imageFilePaths) {
                    File imageFile = new File(uri);
                    if (imageFile.exists()) imageParts.add(createFilePart("imageAttachments[" + i + "]", imageFile));
                    i++;
                }
            }

            if (!feedback.audioFilePaths.isEmpty()) {
                int i = 0;
                for (String uri : feedback.audioFilePaths) {
                    File audioFile = new File(uri);
                    if (audioFile.exists()) audioParts.add(createFilePart("audioAttachments[" + i + "]", audioFile));
                    i++;
                }
            }
        }


        if (feedback != null) {
            // Every text field is a RequestBody, so the compiler can't catch swapped arguments.
            // The order must follow submitFeedback's parameter list. The literal "NA", "android"
            // and "audio/x-m4a" values are sent as plain text fields.
            retrofit2.Call<com.google.gson.JsonObject> feedbackReq = App.getApiService()
                    .submitFeedback(createTextPart("NA"),
                            createTextPart("android"),
                            createTextPart(String.valueOf(feedback.programCode)),
                            createTextPart(App.getOrCreateInstanceId()),
                            createTextPart(feedback.userId),
                            createTextPart(feedback.token),
                            createTextPart(feedback.email),
                            createTextPart(feedback.name),
                            createTextPart(feedback.mobile),
                            createTextPart(feedback.feedback_text),
                            createTextPart(feedback.country_code),
                            createTextPart(feedback.fullmobile),
                            audioParts,
                            createTextPart("audio/x-m4a"),
                            createTextPart("NA"),
                            createTextPart("NA"),
                            createTextPart(String.valueOf(App.getVersionCode(this))),
                            createTextPart(App.getVersionName(this)),
                            imageParts);
            // Blocks on the IntentService worker thread. A non-2xx reply gives a null body and
            // takes the failure path here. An IOException propagates to onHandleIntent, which also
            // shows the failure notification.
            com.google.gson.JsonObject response = feedbackReq.execute().body();
            if (response == null) {
                showFailureNotification();
                return;
            }

            ReminderUtils.log(TAG, response.toString());
            // A userId that is not numeric makes getAsLong throw; onHandleIntent catches that and
            // shows the failure notification.
            if (response.isJsonObject()) {
                if (response.has("userId")) {
                    if (response.get("userId").getAsLong() > 0) {
                        App.setUserId(response.get("userId").getAsLong());
                        // Attachments are deleted only after a confirmed success, so a retry after
                        // a failure still finds its files.
                        notificationManager.cancel(notificationId);
                        for (String imageFilePath : feedback.imageFilePaths) {
                            if (StringUtils.isNullOrEmpty(imageFilePath)) continue;
                            deleteIfInAppDir(new File(imageFilePath));
                        }
                        for (String audioFilePath : feedback.audioFilePaths) {
                            if (StringUtils.isNullOrEmpty(audioFilePath)) continue;
                            deleteIfInAppDir(new File(audioFilePath));
                        }
                    } else showFailureNotification();
                } else showFailureNotification();
            } else showFailureNotification();
        }

    }

    /**
     * The form field name is the indexed urlPath; the filename sent is the file's own name; the
     * body type comes from getMimeType.
     */
    MultipartBody.Part createFilePart(String urlPath, File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.get(getMimeType(file)), file);

        return MultipartBody.Part.createFormData(urlPath, file.getName(), requestFile);
    }

    RequestBody createTextPart(String text) {
        // Every text field is sent as its own multipart/form-data part.
        return RequestBody.create(MultipartBody.FORM, text);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null && "com.nortaro.updatefeedback".equals(intent.getAction())) {
                feedback = intent.getParcelableExtra("Data");
                if (feedback == null) return;
                // The builder is stored before notifying so that a later failure can turn this
                // same notification into the failure message.
                notificationBuilder = createProgressNotification();
                notificationManager.notify(notificationId, notificationBuilder.build());
                uploadFeedback(intent);
            }
        } catch (Exception e) {
            // Any exception, including network errors and malformed replies, ends here and shows
            // the retry notification.
            e.printStackTrace();
            showFailureNotification();
        }
    }
}
