/*
 * Robolectric tests that check the home-screen widget against the server brought up by
 * StationServerRule.server(). liveInfo fetches the selected station's JSON through the app's API
 * service, showName picks the first current show's name from it, and text reads a TextView inside
 * a rendered widget. The first test creates a widget, waits until the provider has filled it, then
 * clicks its buttons. The second installs ShadowProviderUpdates so that ProgramWidgetUpdater's
 * update by provider lands on the widget it created.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import app.remote.ProgramWidgetUpdater;
import com.google.gson.JsonObject;
import com.nortaro.utils.PeaceAppWidgetProvider;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the selected station's current show from the server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @BeforeClass
    public static void startServer() {
        StationServerRule.server();
    }

    static JsonObject liveInfo() throws Exception {
        // The request runs on the test thread, and the test waits for its body, so the expected
        // show name comes from the server's live answer rather than a fixed string.
        return App.getApiService().fetchJsonUrl(App.getSelectedStation().getMediumUrl()).execute().body();
    }

    static String showName(JsonObject liveInfo) {
        // Assumes currentShow is a non-empty array whose first entry has a string name; any other
        // shape throws and fails the test.
        return liveInfo.getAsJsonArray("currentShow").get(0).getAsJsonObject().get("name").getAsString();
    }

    static String text(View widget, int id) {
        // String.valueOf turns a null text into "null", so the equals check in the wait loop fails
        // instead of throwing.
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    @Test
    public void widgetShowsTheCurrentShowAndItsButtonsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget builds the provider and runs its update with the given layout, returning
        // the new widget's id.
        int id = widgets.createWidget(PeaceAppWidgetProvider.class, R.layout.layout_peace_requester_appwidget);
        String show = showName(liveInfo());
        // The provider fills the views asynchronously, so this polls until the refresh button
        // shows the show name; the name is on button_refresh, not in a separate text view.
        StationServerRule.waitFor(() -> show.equals(text(widgets.getViewFor(id), R.id.button_refresh)));
        View widget = widgets.getViewFor(id);
        // The text is passed as the failure message, so a mismatch shows what the widget actually
        // displayed.
        assertTrue(text(widget, R.id.text_updated_at), text(widget, R.id.text_updated_at).startsWith("Main Station - Updated at "));

        widget.findViewById(R.id.button_play_pause).performClick();
        // getNextStartedActivity takes the next started intent off the shadow's queue, so this
        // checks that play/pause opened MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.button_refresh).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, because earlier ones may already be in the list
        // before the refresh click.
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        // The refresh asks for an update of exactly this widget, which must be the first id in the
        // extra.
        assertEquals(id, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    /** Updates by provider reach the provider's widgets, as the widget service does on a device. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the widget ids bound to the provider and reuses the update by id, so
            // getViewFor returns the views set by provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = ShadowProviderUpdates.class)
    public void programWidgetUpdaterFillsTheAppWidgetLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PeaceAppWidgetProvider.class, R.layout.layout_app_widget);
        // Waits for the provider's own first update to finish, so it is already in place before
        // the updater's views are applied.
        StationServerRule.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.button_refresh) != null);
        JsonObject liveInfo = liveInfo();
        String show = showName(liveInfo);
        // The updater gets the same JSON the expected name was taken from, so the widget text must
        // match it exactly.
        new ProgramWidgetUpdater(app).updateCurrentShow(liveInfo);
        View widget = widgets.getViewFor(id);
        assertEquals(show, text(widget, R.id.tvWidgetBroadCastText));
        assertTrue(text(widget, R.id.tvWidgetTimeDisplay).startsWith("Main Station - Updated at "));
        // The updater also stores the show text app-wide, which App.getProgramInfoText returns.
        assertEquals(show, App.getProgramInfoText());
    }
}
