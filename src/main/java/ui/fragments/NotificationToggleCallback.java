/*
 * Reconciles the notification checkbox with the server's reply to an on/off request. It hides the
 * progress shown before sending, and keeps the box at the requested value when the reply confirms
 * success. Otherwise it sets the box back to the opposite value, and a missing body or a failed
 * call also shows an error toast.
 */
package ui.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.nortaro.App;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.ParseUtils;

import com.google.gson.JsonObject;

class NotificationToggleCallback implements Callback<JsonObject> {

    final SettingsFragment settingsFragment;
    final boolean enabled;

    NotificationToggleCallback(SettingsFragment settingsFragment, boolean enabled) {
        this.settingsFragment = settingsFragment;
        this.enabled = enabled;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The reply can arrive after the fragment has left its activity, and then nothing is
        // touched.
        if( settingsFragment.getActivity() == null ) return;
        App.showProgress( 0, settingsFragment.getActivity() );

        if (response == null || response.body() == null) {
            App.showStyledToast(MessageLevel.Error.getCode(), settingsFragment.getActivity(), "An Error Occurred!");
            settingsFragment.notificationPreference.setChecked(!enabled);
            return;
        }

        JsonObject json = response.body();
        if (!json.isJsonObject()) return;

        if(json.has("userId") && json.has("successFlag")){
            long userId = ParseUtils.parseLongOrZero(json.get("userId").getAsString());
            // Both conditions must hold: userId "0" with a true flag still reverts the box.
            if (userId > 0 && json.get("successFlag").getAsBoolean()) {
                settingsFragment.notificationPreference.setChecked(enabled);
            } else {
                settingsFragment.notificationPreference.setChecked(!enabled);
            }
        }
        else settingsFragment.notificationPreference.setChecked(!enabled);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable failureException) {
        if( settingsFragment.getActivity() == null ) return;
        App.showProgress( 0, settingsFragment.getActivity() );
        App.showStyledToast(MessageLevel.Error.getCode(), settingsFragment.getActivity(), "An Error Occurred!");
        settingsFragment.notificationPreference.setChecked(!enabled);
    }
}
