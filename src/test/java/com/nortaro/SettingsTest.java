/*
 * Tests SettingsActivity's preference fragment. Quality and language dialogs store the chosen
 * index and update the summary, and a language change posts SwitchStation and onRewindRefresh.
 * Autoplay makes MainActivity start playback. The notification switch sends its state to the
 * station server under the user id registered for the messaging token, and reverts when offline or
 * when no token comes. openSettings builds the activity and returns its fragment; click reproduces
 * a row click.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StationServer;

/** The settings screen stores the dialog choices and confirms the notification switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    public static class Events {
        final List<EventType> types = new ArrayList<>();

        @Subscribe
        public void on(BusEvent event) {
            types.add(event.type);
        }
    }

    static PreferenceFragment openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    /** Clicks the preference's row as the list does, and picks an item if a dialog opened. */
    static void click(Preference preference, int item) throws Exception {
        // TwoStatePreference.onClick is protected, so it is called by reflection. It flips the
        // switch and runs its change listener, as a tap on the row does; item is ignored here.
        if (preference instanceof TwoStatePreference) {
            Method onClick = TwoStatePreference.class.getDeclaredMethod("onClick");
            onClick.setAccessible(true);
            onClick.invoke(preference);
            return;
        }
        // Other preferences open a MaterialDialog from their click listener. The latest dialog is
        // taken, given the item index and confirmed with its positive button.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(item);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void drawerOpensSettingsWhoseChoicesAreStoredAndShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        PreferenceFragment settings = openSettings();
        // The version row's summary shows App's instance id.
        assertEquals(App.getOrCreateInstanceId(), settings.findPreference("version").getSummary());
        Context context = settings.getActivity();
        // Wi-Fi quality index 4 is stored as 4 and shown as "High". Mobile data index 2 is stored
        // as 2 and shown as "Low".
        click(settings.findPreference("wifiAudioQuality"), 4);
        assertEquals(4, App.getWifiAudioQuality(context));
        assertEquals("High", settings.findPreference("wifiAudioQuality").getSummary());
        click(settings.findPreference("mobileDataAudioQuality"), 2);
        assertEquals(2, App.getMobileDataAudioQuality(context));
        assertEquals("Low", settings.findPreference("mobileDataAudioQuality").getSummary());

        Events events = new Events();
        // The subscriber is registered only around the language click. It is unregistered in
        // finally so that a failure does not leave it on the default bus for later tests.
        EventBus.getDefault().register(events);
        try {
            click(settings.findPreference("language"), 1);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, App.getPreferredLanguage(context));
        assertEquals("Malayalam", settings.findPreference("language").getSummary());
        assertTrue(events.types.contains(EventType.SwitchStation));
        assertTrue(events.types.contains(EventType.onRewindRefresh));

        TwoStatePreference notifications = (TwoStatePreference) settings.findPreference("toggleNotification");
        // The expected new state is the opposite of the current one.
        boolean wanted = !notifications.isChecked();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        click(notifications, 0);
        // The server maps each token to a user id. The test waits until this token is registered,
        // then checks the switch value stored for that user.
        StationServerRule.waitFor(() -> server.tokens().containsKey(token));
        long userId = server.tokens().get(token);
        assertEquals(wanted, server.notificationSwitches().get(userId));
        // The progress dialog closes once the answer arrives, and the switch then shows the new
        // state.
        StationServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(wanted, notifications.isChecked());
    }

    @Test
    public void autoplayStartsTheLiveStreamWithTheApp() throws Exception {
        // Turns autoplay on. A MainActivity built afterwards must start NortaRoService with the
        // PLAY action.
        click(openSettings().findPreference("autoplay"), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent play = shadowOf(main).getNextStartedService();
        assertEquals(NortaRoService.class.getName(), play.getComponent().getClassName());
        assertEquals("com.nortaro.PLAY", play.getAction());
    }

    @Test
    public void notificationSwitchRevertsOffline() throws Exception {
        PreferenceFragment settings = openSettings();
        TwoStatePreference notifications = (TwoStatePreference) settings.findPreference("toggleNotification");
        boolean before = notifications.isChecked();
        ConnectivityManager cm = (ConnectivityManager) settings.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = server.requests().size();
        click(notifications, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, notifications.isChecked());
        // Only requests made after the click are searched. None may carry toggleNotification.
        assertFalse(server.requests().subList(requests, server.requests().size()).toString().contains("toggleNotification"));
    }

    @Test
    public void notificationSwitchRevertsAndHidesProgressWhenNoTokenComes() throws Exception {
        PreferenceFragment settings = openSettings();
        TwoStatePreference notifications = (TwoStatePreference) settings.findPreference("toggleNotification");
        boolean before = notifications.isChecked();
        // The switch up to the token fetch, whose failure (no Google servers reached) the stand-in never gives.
        App.showProgress(1, settings.getActivity());
        notifications.setChecked(!before);
        // sendTokenToServer(boolean, Task) is private to the fragment. It is called directly with
        // a failed token task, and the progress dialog must close with the switch back at its old
        // state.
        Method send = settings.getClass().getDeclaredMethod("sendTokenToServer", boolean.class, Task.class);
        send.setAccessible(true);
        send.invoke(settings, !before, Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, notifications.isChecked());
    }
}
