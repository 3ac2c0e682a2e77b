// Stands in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging; device
// registration needs Google's servers): makes a registration token once, keeps it for the process
// and hands it out through a completed Task of the served play-services-tasks.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    private String token;

    private FirebaseMessaging() {
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // The shape of an FCM token: an installation id, a colon and the registration part.
            token = randomText(16) + ":APA91b" + randomText(100);
        }
        return Tasks.forResult(token);
    }

    private static String randomText(int byteCount) {
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
