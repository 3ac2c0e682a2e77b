/*
 * Reads JSON payloads about the current show and the weekly schedule and writes the results into
 * App's static state. updateCurrentShow takes the first entry of "currentShow", adds a fixed
 * offset to its timestamps, and stores the parsed times, labels and instance id in App. It then
 * posts a bus event, may trigger a rewind pull, and redraws the home-screen widget. parseSchedule
 * flattens the per-day arrays into one list. It tags each entry in place with its day, play and
 * reminder flags, and records which position matches App's stored instance id.
 */
package app.remote;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.utils.PeaceAppWidgetProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;

public class ProgramWidgetUpdater {
    boolean enabled = false;
    int count = 0;
    String summary = "";
    /**
     * Used for string and array resources, the widget manager and the package name, so an
     * application or activity context must be supplied.
     */
    Context context;
    public ProgramWidgetUpdater (Context context) {
        this.context = context;
    }
    /**
     * Everything runs inside a catch-all that discards errors. A failure part-way leaves whatever
     * App state was already set and skips the rest.
     */
    public void updateCurrentShow (JsonObject jo) {
        try {
            // A missing "currentShow" key or an empty array makes the call a no-op.
            if (jo.has("currentShow")) {
                JsonArray currentShow = jo.getAsJsonArray("currentShow");
                if (currentShow.size() > 0) {
                    String defaultAppName = context.getString(R.string.app_name);

                    try {
                        // The app name is built from "current.metadata" as track_title + "-" +
                        // artist_name, for example "Song" and "Band" become "Song-Band". A failure
                        // here is only printed and does not stop the show update.
                        JsonObject jobj = jo.get("current").getAsJsonObject();
                        JsonObject metaData = jobj.get("metadata").getAsJsonObject();
                        String appName = metaData.get("track_title").getAsString() + "-" + metaData.get("artist_name").getAsString();
                        App.setAppName(appName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the first scheduled show is used. It must carry all three keys or
                    // nothing further happens.
                    JsonObject firstObject = currentShow.get(0).getAsJsonObject();
                    if (firstObject.has("name") && firstObject.has("end_timestamp") && firstObject.has("start_timestamp")) {
                        String name = firstObject.get("name").getAsString();
                        // Timestamps get a fixed +0530 offset appended before parsing
                        String start_timestamp = firstObject.get("start_timestamp").getAsString();
                        // The value is replaced on the caller's JsonObject itself, so the suffixed
                        // timestamp remains visible to whoever passed it in.
                        firstObject.remove("start_timestamp");
                        firstObject.getAsJsonObject().addProperty("start_timestamp", start_timestamp + " +0530");
                        String end_timestamp = firstObject.get("end_timestamp").getAsString();
                        firstObject.remove("end_timestamp");
                        firstObject.getAsJsonObject().addProperty("end_timestamp", end_timestamp + " +0530");
                        // Parsing uses App's zone-aware formatter on the suffixed string, for
                        // example "X" read as "X +0530". A string it cannot parse throws into the
                        // outer catch.
                        DateTime startTime = App.getDateTimeZoneFormatter().parseDateTime(firstObject.get("start_timestamp").getAsString());
                        DateTime endTime = App.getDateTimeZoneFormatter().parseDateTime(firstObject.get("end_timestamp").getAsString());

                        App.setLastUpdateDate(endTime);
                        App.setLastDialogDate(startTime);

                        // Label is "<start> to <end>", with both times printed with App's time
                        // formatter.
                        String currentProgramName = App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(firstObject.get("start_timestamp").getAsString())) + " to " + App.getTimeFormatter().print(endTime);
                        App.setProgramInfoText(name);
                        App.setCurrentProgramName(currentProgramName);
                        App.setCurrentShowTime(App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(firstObject.get("start_timestamp").getAsString())));
                        App.setCurrentShowHost(App.getTimeFormatter().print(endTime));

                        // The show name is published on the default EventBus so subscribers can
                        // refresh without polling App.
                        BusEvent eventRequest = new BusEvent(EventType.CurrentProgramUpdate, name);
                        org.greenrobot.eventbus.EventBus.getDefault().post(eventRequest);
                        if (firstObject.has("instance_id")) {
                            // The rewind pull happens only when the incoming id differs from the
                            // stored one, and the new id is stored afterwards. For example, stored
                            // 5 and incoming 7 pulls once, and a later call with 7 does not.
                            if (App.getInstanceId() != firstObject.get("instance_id").getAsLong()) {
                                App.pullRewindData(context, false);
                            }
                            App.setInstanceId(firstObject.get("instance_id").getAsLong());

                        }

                        // The widget refresh has its own catch, so a widget failure does not
                        // affect the App state already written above.
                        try {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget);
                            ComponentName watchWidget = new ComponentName(context.getApplicationContext(), PeaceAppWidgetProvider.class);
                            remoteViews.setTextViewText(R.id.tvWidgetBroadCastText, name);

                            // The second widget line shows the selected station's title and the
                            // device's current time of this refresh.
                            remoteViews.setTextViewText(R.id.tvWidgetTimeDisplay, App.getSelectedStation().title + " - Updated at " + App.getTimeFormatter().print(new DateTime()));

                            appWidgetManager.updateAppWidget(watchWidget, remoteViews);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Walks the weekday keys in resource order and annotates each day's entries in place. All days
     * present are concatenated into one array. An object entry without "instance_id" makes
     * getAsLong fail, and that exception reaches the caller.
     */
    public JsonArray parseSchedule (JsonObject schedule) throws Exception {

        JsonArray categoryList = new JsonArray();
        // The order of this resource array decides the order of days in the returned list.
        String[] daysArray = context.getResources().getStringArray(R.array.weekdays);


        // Counts object entries across all days. It equals their position in the returned list
        // only when every entry is an object.
        int num=0;
        // Advances only for days present in the schedule. If just the first and third weekday keys
        // exist, they get 0 and 1.
        long dayIndex=0;
        for (String str :daysArray) {
            if (schedule.has(str)) {
                JsonArray ja = schedule.get(str).getAsJsonArray();
                for (int i = 0;i < ja.size();i++) {
                    if (ja.get(i).isJsonObject()) {
                      ja.get(i).getAsJsonObject().addProperty("dayIndex", dayIndex);
                      // Entries lacking "starts" or "ends" keep their raw times and get no
                      // isPlaying or isReminderSet flags.
                      if (ja.get(i).getAsJsonObject().has("starts") && ja.get(i).getAsJsonObject().has("ends")) {
                          String starts = ja.get(i).getAsJsonObject().get("starts").getAsString();
                          ja.get(i).getAsJsonObject().remove("starts");
                          ja.get(i).getAsJsonObject().addProperty("starts", starts + " +0530");

                          String ends = ja.get(i).getAsJsonObject().get("ends").getAsString();
                          ja.get(i).getAsJsonObject().remove("ends");
                          ja.get(i).getAsJsonObject().addProperty("ends", ends + " +0530");

                          // Both flags come from App lookups keyed by the entry's instance_id.
                          ja.get(i).getAsJsonObject().addProperty("isPlaying", App.getInstanceVisibility(ja.get(i).getAsJsonObject().get("instance_id").getAsLong()));
                          ja.get(i).getAsJsonObject().addProperty("isReminderSet", App.getRewindVisibility(ja.get(i).getAsJsonObject().get("instance_id").getAsLong()));
                      }
                        String processedStr = str;
                        try {
                            // A key beginning with "next" gets a space inserted, for example
                            // "nextmonday" becomes "next monday". A key shorter than four
                            // characters throws in substring, which is caught, and the key is used
                            // unchanged.
                            if (processedStr.substring(0,4).equals("next" )) {

                                processedStr = "next " + processedStr.substring(4,str.length() );
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (ja.size() > 0 && ja.get(0).isJsonObject() && ja.get(0).getAsJsonObject().has("ends")) {
                            String last_hour = ja.get(0).getAsJsonObject().get("ends").getAsString();
                        }

                        ja.get(i).getAsJsonObject().addProperty("day", processedStr);
                        // When several entries share App's instance id, the last one seen wins the
                        // selected index.
                        if (ja.get(i).getAsJsonObject().get("instance_id").getAsLong() == App.getInstanceId()) {
                            App.setSelectedIndex(num);
                        }
                        num++;
                    }
                }
                // The elements added are the same objects annotated above, so the caller's
                // schedule is modified as well.
                categoryList.addAll(schedule.get(str).getAsJsonArray());
                dayIndex++;
            }
        }
        return categoryList;
    }
}
