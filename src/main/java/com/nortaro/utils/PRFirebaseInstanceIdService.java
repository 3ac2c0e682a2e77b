/*
 * Handles FCM token refreshes. onNewToken clears the token-updated flag, stores the new token and
 * reports it to the API synchronously. The report sends the token with the instance id, user id,
 * selected station id and app version. If the reply holds a positive userId, that id is saved and
 * the flag set to true. A missing reply or a non-positive id leaves the flag false. Subclasses
 * inherit this handling, so whichever service the platform binds for token events runs it.
 */
package com.nortaro.utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.nortaro.App;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class PRFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = PRFirebaseInstanceIdService.class.getName();

    public PRFirebaseInstanceIdService() {
    }

    private void updateToken(String refreshedToken) throws ExecutionException, InterruptedException {
        // A null or empty token sends nothing and leaves the flag false, as onNewToken just set
        // it.
        if (StringUtils.isNullOrEmpty(refreshedToken)) return;
        retrofit2.Call<com.google.gson.JsonObject> updateTokenRequest = App.getApiService().getTokenFromUser(
                refreshedToken,
                App.getOrCreateInstanceId(),
                App.getUserId(),
                (String.valueOf(App.getSelectedStation().stationId)),
                String.valueOf(App.getVersionCode(this)),
                App.getVersionName(this)
        );
        com.google.gson.JsonObject updateTokenResponse = null;
        try {
            // The IOException is caught here so that a network error falls through to the "No
            // Response" log instead of propagating.
            updateTokenResponse = updateTokenRequest.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (updateTokenResponse != null) {
            if (ReminderUtils.loggingEnabled)
                org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.ShowToast, "Token Update Response:-->" + updateTokenResponse.toString()));
            ReminderUtils.log(TAG, "Token Update Response:-->" + updateTokenResponse.toString());
            // A non-numeric userId makes getAsLong throw, which onNewToken catches, so the flag
            // stays false.
            if (updateTokenResponse.isJsonObject() && updateTokenResponse.has("userId") && updateTokenResponse.get("userId").getAsLong() > 0) {
                App.setUserId(updateTokenResponse.get("userId").getAsLong());
                App.setTokenUpdated(true);
                ReminderUtils.log(TAG, "Token Updated");
            }
        } else {
            ReminderUtils.log(TAG, "No Response for Updated Token");
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The flag is cleared before the request, so any failure leaves the new token marked as
        // not yet reported.
        App.setTokenUpdated(false);
        ReminderUtils.log(TAG, "Refreshed token: " + s);
        App.setFcmToken(s);
        try {
            updateToken(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
