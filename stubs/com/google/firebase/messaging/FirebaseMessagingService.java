// Stands in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; push
// delivery needs Google's servers): the service a caller hands a RemoteMessage or a new token to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Never calls these callbacks itself, unlike the real service.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
