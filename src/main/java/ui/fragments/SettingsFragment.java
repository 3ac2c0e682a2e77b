/*
 * Builds the settings screen from an XML resource and wires its entries. Three picker entries open
 * single-choice dialogs that save an index through App and show the matching label as the summary.
 * The notification checkbox sends its new value to the server: toggleNotifications checks the
 * network and shows progress, then a Firebase messaging token is fetched. sendTokenToServer then
 * makes the request, which NotificationToggleCallback answers. Steps that give up revert the box.
 */
package ui.fragments;

import com.afollestad.materialdialogs.MaterialDialog;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.SettingsActivity;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.utils.TypefacedCheckBoxPreference;
import com.nortaro.utils.TypefacedEditTextPreference;
import com.nortaro.utils.TypefacedPreference;
import com.nortaro.utils.TypefacedPreferenceCategory;

public class SettingsFragment extends PreferenceFragment {

    TypefacedPreference mobileDataAudioQualityPreference;
    TypefacedPreference wifiAudioQualityPreference;
    TypefacedPreference languagePreference;
    TypefacedCheckBoxPreference autoplayPreference;
    /**
     * Package-visible so NotificationToggleCallback can set it from the server's reply.
     */
    TypefacedCheckBoxPreference notificationPreference;
    TypefacedPreferenceCategory miscCategory;
    TypefacedPreference versionPreference;
    TypefacedEditTextPreference testRewindUrlPreference;
    TypefacedEditTextPreference testLiveUrlPreference;

    PreferenceScreen preferenceScreen;

    public String settingsClassName = SettingsActivity.class.getName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before any findPreference call below, which would
        // otherwise find nothing.
        addPreferencesFromResource(R.xml.user_preferences);

        testRewindUrlPreference = (TypefacedEditTextPreference) findPreference("testRewindURL");
        testLiveUrlPreference = (TypefacedEditTextPreference) findPreference("testLiveURL");
        versionPreference = (TypefacedPreference) findPreference("version");
        mobileDataAudioQualityPreference = (TypefacedPreference) findPreference("mobileDataAudioQuality");
        languagePreference = (TypefacedPreference) findPreference("language");
        wifiAudioQualityPreference = (TypefacedPreference) findPreference("wifiAudioQuality");
        preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        miscCategory = (TypefacedPreferenceCategory) findPreference("miscPreference");
        autoplayPreference = (TypefacedCheckBoxPreference) findPreference("autoplay");
        notificationPreference = (TypefacedCheckBoxPreference) findPreference("toggleNotification");

        // The title is a fixed string, separate from App.getVersionName, which is what the server
        // receives.
        versionPreference.setTitle("Version 3.0.6");
        // The summary shows the instance id that is also sent with each notification request.
        versionPreference.setSummary(App.getOrCreateInstanceId());

        // The box is set from App's stored notification state, overriding the value the preference
        // loaded.
        notificationPreference.setChecked( App.isNotificationEnabled(getActivity()) );

        // Each stored setting is an index into its option array. For example, a stored 1 shows the
        // second label, and a value outside the array would throw here.
        mobileDataAudioQualityPreference.setSummary(getResources().getStringArray(R.array.audio_quality_options)[App.getMobileDataAudioQuality(getActivity())]);
        languagePreference.setSummary(getResources().getStringArray(R.array.language_options)[App.getPreferredLanguage(getActivity())]);
        wifiAudioQualityPreference.setSummary(getResources().getStringArray(R.array.audio_quality_options)[App.getWifiAudioQuality(getActivity())]);

        mobileDataAudioQualityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                    // The dialog preselects the saved mobile-data index; the chosen index is saved
                    // and shown through the callback below.
                    App.createDialogBuilder(getActivity())
                            .title("Mobile Data Audio Quality")
                            .items(R.array.audio_quality_options)
                            .itemsCallbackSingleChoice(App.getMobileDataAudioQuality(getActivity()), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // -1 means no item is selected; it is accepted without saving
                                    // or changing the summary.
                                    if (which == -1) return true;
                                    App.setMobileDataAudioQuality(getActivity(), which);
                                    mobileDataAudioQualityPreference.setSummary(getResources().getStringArray(R.array.audio_quality_options)[which]);
                                    // Returning true lets the dialog accept the choice.
                                    return true;
                                }
                            })
                            .positiveText("OK")
                            .negativeText("Back")
                            .show();
                    // Returning true marks the click as handled.
                    return true;
                }
        });
        languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                    // Same dialog pattern as the mobile-data picker, over the language options.
                    App.createDialogBuilder(getActivity())
                            .title("Preferred Language")
                            .items(R.array.language_options)
                            .itemsCallbackSingleChoice(App.getPreferredLanguage(getActivity()), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == -1) return true;
                                    App.setPreferredLanguage(getActivity(), which);
                                    languagePreference.setSummary(getResources().getStringArray(R.array.language_options)[which]);
                                    // After a language change these two events are posted so other
                                    // screens can react; the empty string carries no data.
                                    App.getEventBus().post(new BusEvent(EventType.SwitchStation, ""));
                                    App.getEventBus().post(new BusEvent(EventType.onRewindRefresh, ""));
                                    return true;
                                }
                            })
                            .positiveText("OK")
                            .negativeText("Back")
                            .show();
                    return true;
                }
        });
        wifiAudioQualityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                    App.createDialogBuilder(getActivity())
                            .title("WiFi Audio Quality")
                            .items(R.array.audio_quality_options)
                            .itemsCallbackSingleChoice(App.getWifiAudioQuality(getActivity()), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == -1) return true;
                                    App.setWifiAudioQuality(getActivity(), which);
                                    wifiAudioQualityPreference.setSummary(getResources().getStringArray(R.array.audio_quality_options)[which]);
                                    return true;
                                }
                            })
                            .positiveText("OK")
                            .negativeText("Back")
                            .show();
                    return true;
                }
        });
        // After the lookups above, the misc category is removed from the screen, so the user never
        // sees it.
        preferenceScreen.removePreference(miscCategory);
        autoplayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue) {
                // Any autoplay value is accepted and saved as is.
                return true;
            }
        });
        notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue) {
                // Returning true shows the new value at once. The server's answer may later set it
                // back.
                // Offline nothing is sent, and false keeps the box as it was.
                toggleNotifications((boolean) newValue);
                return App.isNetworkAvailable(getActivity());
            }
        });
    }

        /**
         * Called with the value the user chose. When offline, the box is set back to the old
         * value, and the change listener also returns false then, so both leave it unchanged.
         */
        void toggleNotifications(boolean isEnabled){
            if( !App.isNetworkAvailable(getActivity()) ){
                notificationPreference.setChecked(!isEnabled);
                return;
            }

            // Hidden again in NotificationToggleCallback when the request completes or fails.
            // sendTokenToServer hides it too when no token comes.
            App.showProgress(1, getActivity());

            // The token arrives asynchronously. sendTokenToServer runs later on the main thread,
            // after onPreferenceChange has already returned true.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        sendTokenToServer(isEnabled, task);
                    });
        }

        private void sendTokenToServer(boolean isEnabled, Task<String> task) {
            // Without a token, no request is made.
            // The progress is hidden and the box reverted, as when the request fails.
            if ( !task.isSuccessful() || task.getResult() == null ) {
                App.showProgress(0, getActivity());
                notificationPreference.setChecked(!isEnabled);
                return;
            }
            String token = task.getResult();
            // The request carries the user id, Y or N for the chosen state, the token, the
            // instance id, the selected station's id, and the app's version code and name.
            App.getApiService()
                    .toggleNotification(
                            App.getUserId(),
                            isEnabled ? "Y" : "N",
                            token == null ? "NA" : token,
                            App.getOrCreateInstanceId(),
                            String.valueOf(App.getSelectedStation().stationId),
                            String.valueOf(App.getVersionCode(getActivity())),
                            App.getVersionName(getActivity())
                    )
                    .enqueue(new NotificationToggleCallback( this, isEnabled));
        }
    }
