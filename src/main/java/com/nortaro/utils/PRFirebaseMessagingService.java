/*
 * Handles incoming FCM data messages. onMessageReceived reads the data keys and posts a
 * Notification bus event. It then calls showNotification, raises the badge by one and posts
 * RefreshNotificationData. showNotification first downloads the image on the calling thread
 * through fetchBitmap, then builds a high-importance notification with share and mark-as-read
 * actions. Every pending intent and the notification itself are keyed by the message's
 * notification_id. MarkReadListener, the receiver behind the mark-as-read action, cancels that id
 * and lowers the badge.
 */
package com.nortaro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortaro.App;
import com.nortaro.NotificationActivity;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.NotificationData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns FCM data messages into notifications, optionally with a downloaded image. It also raises
 * the badge count and posts bus events.
 * As the one service that receives MESSAGING_EVENT it also gets new tokens, which
 * PRFirebaseInstanceIdService's onNewToken stores and reports.
 */
public class PRFirebaseMessagingService extends PRFirebaseInstanceIdService {
    private static final String TAG = PRFirebaseMessagingService.class.getName();

    public PRFirebaseMessagingService() {
    }

    private void showNotification(NotificationData notificationData) {
        // The download runs before any early return, so even messages that end up not shown pay
        // for the image fetch.
        Bitmap bitmap = fetchBitmap(notificationData.image_url);
        if (StringUtils.isNullOrEmpty(notificationData.title))
            notificationData.title = getString(R.string.app_name);
        if (StringUtils.isNullOrEmpty(notificationData.getBody()))
            notificationData.setBody("");
        // With no body and no image nothing is posted. The caller still raises the badge and posts
        // its events.
        if (notificationData.getBody().isEmpty() && bitmap == null)
            return;
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("NotificationData", notificationData);
        // Under "ImageURL" this passes only a boolean saying whether an image was downloaded, not
        // the URL.
        notificationIntent.putExtra("ImageURL", bitmap != null);
        // The notification_id request code keeps separate notifications' tap intents apart;
        // FLAG_CANCEL_CURRENT replaces one with the same id. Messages without an id all use 0 and
        // so share one tap intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationData.notification_id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String programTitle = StringUtils.isNullOrEmpty(notificationData.title) ? getString(R.string.app_name) : notificationData.title;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The title is trimmed and wrapped in asterisks above the body. For example, title "News "
        // gives "*News*" followed by a newline and the raw body.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "*" + programTitle.trim() + "*\n" + notificationData.getRawBody());
        shareIntent.setType("text/plain");

        final Intent markedReadIntent = new Intent(this, MarkReadListener.class);
        // The id travels as an extra so that MarkReadListener knows which notification to cancel.
        markedReadIntent.putExtra("notification_id", notificationData.notification_id);

        PendingIntent pendingShareIntent = PendingIntent
                .getActivity(getApplicationContext(), notificationData.notification_id, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent pendingMarkedReadIntent = PendingIntent
                .getBroadcast(getApplicationContext(), notificationData.notification_id, markedReadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created or updated on every message before the notification is built on
        // it.
        NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_id),
                "Notification Channel", NotificationManager.IMPORTANCE_HIGH);
// Configure the notification channel.
        mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
        mChannel.setLightColor(ReminderUtils.resolveThemeColor(R.attr.colorPrimary,getApplicationContext()));


        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setVibrationPattern(new long[]{0, 100, 200, 300});

        mNotificationManager.createNotificationChannel(mChannel);

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder
                (this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentTitle(StringUtils.isNullOrEmpty(notificationData.title) ? getString(R.string.app_name) : notificationData.title)
                .setContentText(notificationData.getRawBody())
                .setAutoCancel(true);
        notificationBuilder.addAction(R.drawable.ic_share, "SHARE", pendingShareIntent);
        notificationBuilder.addAction(0, "MARK AS READ", pendingMarkedReadIntent);
        notificationBuilder
                .setSound(notificationSound)
                .setContentIntent(contentIntent);
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setStyle(new androidx.core.app.NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            notificationBuilder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(notificationData.getRawBody()));
        }
        // A later message with the same notification_id replaces this notification instead of
        // adding another.
        mNotificationManager.notify(notificationData.notification_id, notificationBuilder.build());
    }

    /**
     * Returns null for an empty URL, for any exception or when the data can't be decoded. The
     * finally block closes the stream and disconnects even if decoding throws.
     */
    public Bitmap fetchBitmap(String sourceUrl) {
        try {
            if (StringUtils.isNullOrEmpty(sourceUrl)) return null;
            URL url = new URL(sourceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            ReminderUtils.log(TAG, "From: " + remoteMessage.getFrom());
            String title = remoteMessage.getData().containsKey("title") ? remoteMessage.getData().get("title") : null;
            String body = remoteMessage.getData().containsKey("body") ? remoteMessage.getData().get("body") : null;
            String image_url = remoteMessage.getData().containsKey("image_url") ? remoteMessage.getData().get("image_url") : null;
            String file_url = remoteMessage.getData().containsKey("file_url") ? remoteMessage.getData().get("file_url") : null;
            // A missing notification_id key gives 0.
            int id = remoteMessage.getData().containsKey("notification_id") ? ParseUtils.parseIntOrZero(remoteMessage.getData().get("notification_id")) : 0;
            // Only the exact string "true" turns isHtml on.
            boolean isHtml = remoteMessage.getData().containsKey("isHtml") && "true".equals(remoteMessage.getData().get("isHtml"));

            ReminderUtils.log(TAG, "Data:======" + title + "_" + body + "_" + image_url + "_" + file_url + "_" + id);
            // The bus event and showNotification get separate NotificationData objects. The
            // defaults showNotification fills into its title and body therefore don't reach bus
            // listeners.
            org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.Notification, new NotificationData(title, body, image_url, file_url, id, isHtml)));
            showNotification(new NotificationData(title, body, image_url, file_url, id, isHtml));
            App.updateBadge(getApplicationContext(), App.getBadgeCount() + 1);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.RefreshNotificationData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MarkReadListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // getInt returns 0 when the extra is absent, so that case cancels notification 0.
            int id = extras.getInt("notification_id");
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
            // Each tap lowers the badge by one, matching the one added in onMessageReceived.
            App.updateBadge(context, App.getBadgeCount() - 1);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.RefreshNotificationData));
        }
    }
}
