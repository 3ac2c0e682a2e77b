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

import d3.i_2;
import d3.n_2;

import org.joda.time.DateTime;

/**
 * Applies a current-show payload to App state and the home-screen widget, and flattens the weekly
 * schedule for display.
 */
public class ProgramWidgetUpdater {
    boolean enabled = false;
    int count = 0;
    String summary = "";
    Context context;
    public ProgramWidgetUpdater (Context context) {
        this.context = context;
    }
    /**
     * The outer catch swallows every failure, so a malformed payload can leave App state partly
     * updated instead of throwing.
     */
    public void updateCurrentShow (n_2 jo) {
        try {
            if (jo.v("currentShow")) {
                i_2 currentShow = jo.s("currentShow");
                if (currentShow.size() > 0) {
                    String defaultAppName = context.getString(R.string.app_name);

                    // The track and artist name sit in their own try, so a payload without them
                    // still updates the show below.
                    try {
                        n_2 jobj = jo.r("current").d();
                        n_2 metaData = jobj.r("metadata").d();
                        String appName = metaData.r("track_title").g() + "-" + metaData.r("artist_name").g();
                        App.setAppName(appName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    n_2 firstObject = currentShow.n(0).d();
                    // All three keys are required; without any one of them nothing past the app
                    // name changes.
                    if (firstObject.v("name") && firstObject.v("end_timestamp") && firstObject.v("start_timestamp")) {
                        String name = firstObject.r("name").g();
                        // Timestamps get a fixed +0530 offset appended before parsing
                        String start_timestamp = firstObject.r("start_timestamp").g();
                        // The value is rewritten in place, so running this twice on the same
                        // object appends the offset twice, e.g. "X" becomes "X +0530 +0530".
                        firstObject.w("start_timestamp");
                        firstObject.d().n("start_timestamp", start_timestamp + " +0530");
                        String end_timestamp = firstObject.r("end_timestamp").g();
                        firstObject.w("end_timestamp");
                        firstObject.d().n("end_timestamp", end_timestamp + " +0530");
                        DateTime startTime = App.getTimestampFormatter().parseDateTime(firstObject.r("start_timestamp").g());
                        DateTime endTime = App.getTimestampFormatter().parseDateTime(firstObject.r("end_timestamp").g());

                        // The end time is stored as the last update date and the start time as the
                        // last dialog date.
                        App.setLastUpdateDate(endTime);
                        App.setLastDialogDate(startTime);

                        // Yields "<start> to <end>", both printed with the time formatter.
                        String currentProgramName = App.getTimeFormatter().print(App.getTimestampFormatter().parseDateTime(firstObject.r("start_timestamp").g())) + " to " + App.getTimeFormatter().print(endTime);
                        App.setProgramInfoText(name);
                        App.setCurrentProgramName(currentProgramName);
                        App.setCurrentShowTime(App.getTimeFormatter().print(App.getTimestampFormatter().parseDateTime(firstObject.r("start_timestamp").g())));
                        App.setCurrentShowHost(App.getTimeFormatter().print(endTime));

                        BusEvent eventRequest = new BusEvent(EventType.CurrentProgramUpdate, name);
                        v5.c_2.d().j(eventRequest);
                        // Rewind data is pulled only when the instance id differs from the stored
                        // one. Storing the id afterwards keeps a repeat payload from pulling
                        // again.
                        if (firstObject.v("instance_id")) {
                            if (App.getInstanceId() != firstObject.r("instance_id").f()) {
                                App.pullRewindData(context, false);
                            }
                            App.setInstanceId(firstObject.r("instance_id").f());

                        }

                        // Widget failures are caught here, so the App state set above stays in
                        // place.
                        try {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget);
                            ComponentName watchWidget = new ComponentName(context.getApplicationContext(), PeaceAppWidgetProvider.class);
                            remoteViews.setTextViewText(R.id.tvWidgetBroadCastText, name);

                            // The footer shows the station name and the device's time at this
                            // refresh.
                            remoteViews.setTextViewText(R.id.tvWidgetTimeDisplay, App.getSelectedStation().name + " - Updated at " + App.getTimeFormatter().print(new DateTime()));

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
     * Walks the day keys in the order of the weekdays resource. dayIndex counts only days present
     * in the schedule, not calendar weekdays. Entries are changed in place, and the same arrays
     * are returned.
     */
    public i_2 parseSchedule (n_2 schedule) throws Exception {

        i_2 categoryList = new i_2();
        String[] daysArray = context.getResources().getStringArray(R.array.weekdays);


        int num=0;
        long dayIndex=0;
        for (String str :daysArray) {
            if (schedule.v(str)) {
                i_2 ja = schedule.r(str).c();
                for (int i = 0;i < ja.size();i++) {
                    // Entries that fail this check get no fields and do not advance num.
                    if (ja.n(i).j()) {
                      ja.n(i).d().m("dayIndex", dayIndex);
                      // Entries lacking starts or ends keep their original times and get no
                      // isPlaying or isReminderSet flag.
                      if (ja.n(i).d().v("starts") && ja.n(i).d().v("ends")) {
                          String starts = ja.n(i).d().r("starts").g();
                          ja.n(i).d().w("starts");
                          ja.n(i).d().n("starts", starts + " +0530");

                          String ends = ja.n(i).d().r("ends").g();
                          ja.n(i).d().w("ends");
                          ja.n(i).d().n("ends", ends + " +0530");

                          ja.n(i).d().m("isPlaying", App.getInstanceVisibility(ja.n(i).d().r("instance_id").f()));
                          ja.n(i).d().m("isReminderSet", App.getRewindVisibility(ja.n(i).d().r("instance_id").f()));
                      }
                        String processedStr = str;
                        try {
                            // A key such as "nextX" becomes "next X". Keys shorter than four
                            // characters throw here, and the catch leaves them unchanged.
                            if (processedStr.substring(0,4).equals("next" )) {

                                processedStr = "next " + processedStr.substring(4,str.length() );
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (ja.size() > 0) {
                            String last_hour = ja.n(0).d().r("ends").g();
                        }

                        ja.n(i).d().n("day", processedStr);
                        // num runs across all days, so the selected index counts entries from
                        // earlier days too.
                        if (ja.n(i).d().r("instance_id").f() == App.getInstanceId()) {
                            App.setSelectedIndex(num);
                        }
                        num++;
                    }
                }
                // Adds one array per present day, including the entries skipped above.
                categoryList.m(schedule.r(str).c());
                dayIndex++;
            }
        }
        return categoryList;
    }
}
