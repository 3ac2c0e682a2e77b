// Stands in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served; its
// servers can't be had): records each event and user property in the log under the tag "FA", as the
// real library does in its debug output, and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private static FirebaseAnalytics instance;

    /**
     * Unlike the real one, ignores the context.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    private FirebaseAnalytics() {
    }

    /**
     * Only logs the event; the real library queues it for upload.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder paramsText = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                if (paramsText.length() > 1) {
                    paramsText.append(", ");
                }
                paramsText.append(key).append('=').append(params.get(key));
            }
        }
        paramsText.append('}');
        Log.v(TAG, "Logging event: origin=app,name=" + name + ",params=" + paramsText);
    }

    public void setUserProperty(String name, String value) {
        Log.v(TAG, "Setting user property: " + name + ", " + value);
    }
}
