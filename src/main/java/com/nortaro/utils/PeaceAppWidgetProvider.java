/*
 * Home-screen widget showing the current show of the selected station. onUpdate calls
 * updateWidgets. For every widget id registered to this provider, updateWidgets asynchronously
 * fetches JSON from the station's medium URL through the API service. The callback reads the first
 * currentShow entry, appends a fixed +0530 offset to its start and end timestamps and parses them.
 * It then writes the show name and an "Updated at" line and wires two click targets: the refresh
 * button rebroadcasts ACTION_APPWIDGET_UPDATE for the ids onUpdate received, and the play/pause
 * button opens MainActivity. A failed call or a reply with no currentShow entry leads to
 * showPlaceholder.
 */
package com.nortaro.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeaceAppWidgetProvider extends AppWidgetProvider {
    private void showPlaceholder(final Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_peace_requester_appwidget);
    }

    void updateWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) throws Exception {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, PeaceAppWidgetProvider.class))) {
            final String stationId = App.getSelectedStation().getMediumUrl();
            // A null URL returns from the whole method, so no widget is updated at all.
            if (stationId == null) return;
            Call<JsonObject> watsNextRequest = App.getApiService().fetchJsonUrl(stationId);
            // Retrofit on Android delivers this callback on the main thread later. Each callback
            // captures its own appWidgetId.
            watsNextRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject showDetailsRoot = response.body();
                    // A null body, such as from a non-2xx reply, leaves the widget as it was
                    // without calling showPlaceholder.
                    if (showDetailsRoot == null) return;

                    if (showDetailsRoot.has("currentShow")) {
                        JsonArray arrCurrentShow = showDetailsRoot.getAsJsonArray("currentShow");
                        if (arrCurrentShow.size() > 0) {
                            JsonObject showDetail = arrCurrentShow.get(0).getAsJsonObject();
                            // If any of the three fields is missing, the widget is left unchanged
                            // and no placeholder is shown either.
                            if (showDetail.has("name") &&
                                    showDetail.has("end_timestamp")
                                    && showDetail.has("start_timestamp")) {
                                String showName = showDetail.get("name").getAsString();
                                String showStartTimeString = showDetail.get("start_timestamp").getAsString();
                                // Timestamps arrive without an offset. The fixed " +0530" suffix
                                // lets the zone-aware formatter parse them. For example, a
                                // start_timestamp value S becomes "S +0530" before parsing.
                                showDetail.remove("start_timestamp");
                                showDetail.getAsJsonObject().addProperty("start_timestamp", showStartTimeString + " +0530");
                                String showEndTimeString = showDetail.get("end_timestamp").getAsString();
                                showDetail.remove("end_timestamp");
                                showDetail.getAsJsonObject().addProperty("end_timestamp", showEndTimeString + " +0530");
                                DateTime showEndTimeDateTime = App.getDateTimeZoneFormatter().parseDateTime(showDetail.get("end_timestamp").getAsString());
                                DateTime showStartDateTime = App.getDateTimeZoneFormatter().parseDateTime(showDetail.get("start_timestamp").getAsString());
                                String start = App.getTimeFormatter().print(showStartDateTime);
                                String end = App.getTimeFormatter().print(showEndTimeDateTime);
                                // Construct the RemoteViews object
                                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_peace_requester_appwidget);

                                remoteViews.setTextViewText(R.id.button_refresh, showName);
                                remoteViews.setTextViewText(R.id.text_updated_at, App.getSelectedStation().title + " - Updated at " + App.getTimeFormatter().print(new DateTime()));
                                // The same RemoteViews is pushed again below, once the click
                                // intents are attached.
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                                Intent intentUpdate = new Intent(context, PeaceAppWidgetProvider.class);
                                intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                                // All widgets share request code 0. With FLAG_UPDATE_CURRENT, the
                                // ids array from the latest build is the one a tap sends.
                                PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                                        context, 0,
                                        intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                                final Intent launchIntent = new Intent(context, MainActivity.class);
                                remoteViews.setOnClickPendingIntent(R.id.button_play_pause, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
                                remoteViews.setOnClickPendingIntent(R.id.button_refresh, pendingUpdate);

                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                            }
                        } else {
                            showPlaceholder(context);
                        }

                    } else {
                        showPlaceholder(context);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    showPlaceholder(context);
                }
            });


        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        try {
            // This catches only errors raised while the requests are queued. Errors inside the
            // callbacks occur later and are not covered here.
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
