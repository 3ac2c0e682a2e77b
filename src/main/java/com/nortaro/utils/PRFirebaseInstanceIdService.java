package com.nortaro.utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.nortaro.App;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * When the FCM token changes, stores it and reports it to the server along with the instance id,
 * user id, station id and app version.
 */
public class PRFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = PRFirebaseInstanceIdService.class.getName();

    public PRFirebaseInstanceIdService() {
    }

    /**
     * Empty tokens are not reported. The token-updated flag becomes true only when the reply
     * carries a positive userId.
     */
    private void updateToken(String refreshedToken) throws ExecutionException, InterruptedException {
        if (StringUtils.isNullOrEmpty(refreshedToken)) return;
        B5.b_2<d3.n_2> updateTokenRequest = App.getApiService().updateFcmToken(
                refreshedToken,
                App.getOrCreateInstanceId(),
                App.getUserId(),
                (String.valueOf(App.getSelectedStation().id)),
                String.valueOf(App.getVersionCode(this)),
                App.getVersionName(this)
        );
        d3.n_2 updateTokenResponse = null;
        // An IOException is treated like having no response. Other exceptions reach onNewToken's
        // catch.
        try {
            updateTokenResponse = updateTokenRequest.b().a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (updateTokenResponse != null) {
            if (ReminderUtils.loggingEnabled)
                v5.c_2.d().j(new BusEvent(EventType.ShowToast, "Token Update Response:-->" + updateTokenResponse.toString()));
            ReminderUtils.log(TAG, "Token Update Response:-->" + updateTokenResponse.toString());
            if (updateTokenResponse.j() && updateTokenResponse.v("userId") && updateTokenResponse.r("userId").f() > 0) {
                App.setUserId(updateTokenResponse.r("userId").f());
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
        // The flag is cleared before reporting, so a failed report leaves the token marked as not
        // updated. The token itself is still stored locally.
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
