/*
 * Shows one scheduled program, passed in as JSON in the launching intent, and lets the user share
 * it or turn a reminder for it on and off. onCreate reads the start, end, name and instance id
 * into fields, and the share text, the short-link request and the reminder calls all read those
 * fields later. Sharing first asks a remote API for a short link in createShortLink and falls back
 * to a long link from buildDynamicLink; shareLink then sends a plain-text share intent and closes
 * the screen. The reminderSet flag decides which dialog the reminder button opens. When the screen
 * is opened from a deep link and the program has not started, a reminder is set without asking.
 */
package com.nortaro;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.ScheduleType;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.TypefaceCache;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.TimeZone;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.joda.time.DateTime;

public class ScheduleDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Log tag passed to ReminderUtils.log for the request and response bodies and the removal
     * date.
     */
    private static final String TAG = ScheduleDetailActivity.class.getName();
    /**
     * True while a reminder exists for instanceId. onCreate sets it from
     * ReminderUtils.hasReminder, and the dialog callback and the deep-link path change it. The
     * reminder dialog reads it when it opens and again when OK is pressed.
     */
    boolean reminderSet = false;
    /**
     * Stays false unless the intent carries an "IsDeepLink" extra; when true, onCreate may set a
     * reminder or show an expiry snackbar.
     */
    boolean isDeepLink = false;
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null until then.
     */
    @BindView(R.id.backdrop)
    ImageView mBackdrop;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.main_content)
    CoordinatorLayout mMainContent;
    @BindView(R.id.schedule_programtitle)
    TypeFacedTextView mScheduleProgramTitle;
    @BindView(R.id.schedule_programstarttime)
    TypeFacedTextView mScheduleProgramStartTime;
    @BindView(R.id.schedule_programendtime)
    TypeFacedTextView mScheduleProgramEndTime;
    @BindView(R.id.schedule_programurl)
    TypeFacedTextView mScheduleProgramURL;
    @BindView(R.id.shareFAB)
    FloatingActionButton mShareFloatButton;
    @BindView(R.id.remindersFAB)
    FloatingActionButton mRemindFloatButton;
    /**
     * Must hold "starts", "ends", "name" and "instance_id". Gson's get returns null for a missing
     * key, so a missing key makes onCreate throw when it reads the value.
     */
    JsonObject program;
    AlarmManager alarmManager;

    /**
     * Extracted once in onCreate. The share text, the link metadata and both reminder paths reuse
     * them instead of reading program again.
     */
    String programName;
    DateTime startTime, endTime;
    long instanceId;

    /**
     * Returns a builder with only the title and body set; the caller adds the buttons and the
     * positive callback before showing it.
     */
    private MaterialDialog.Builder buildDialog(String title, String content) {
        MaterialDialog.Builder builder = App.createDialogBuilder(this);
        builder.title(title);
        builder.content(content);
        return builder;
    }

    /**
     * Applies a typeface from a string resource, white text and bold over the whole string.
     * span.length() and text.length() are equal, so all three spans cover the same range.
     */
    private SpannableString styleSnackbarText(String text) {
        SpannableString span = new SpannableString(text);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        span.setSpan(new com.nortaro.utils.TypefaceSpan(this, getString(2131755047)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(bold, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void initData() {

    }

    /**
     * A null deepLink drops the reminder-link suffix and leaves only the program text. The time
     * zone part pairs the short display name with the ID, for example "CET (Europe/Berlin)".
     */
    private void shareLink(Uri deepLink) {
        String link = "";
        if (deepLink != null) {
            link = "\n*To Set Reminder Click Below*\n" + deepLink.toString();
        }
        String text = "Listen to program \n'" + programName +
                "'\nscheduled at \n" + App.getDateFormatter().print(startTime)
                + " (" + App.getTimeFormatter().print(startTime) + "-" + App.getTimeFormatter().print(endTime)
                + ")\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + " ("
                + TimeZone.getDefault().getID() + ")" + "\nlive on Harmony FM" + link;

        // The intent goes straight to startActivity with no chooser wrapped around it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

        // The activity closes as soon as the share target starts, so returning from sharing lands
        // on the previous screen.
        finish();
    }

    /**
     * The snackbar is anchored to the coordinator layout, and its text goes through
     * styleSnackbarText.
     */
    private void showSnackbar(String text, int duration) {
        Snackbar sb = Snackbar.make(mMainContent, styleSnackbarText(text), duration);
        sb.setActionTextColor(Color.RED);
        sb.show();
    }

    /**
     * Builds an https URI whose host is a string-resource prefix plus ".app.goo.gl", with path "/"
     * and query parameters "link" (the deep link, encoded by Uri.Builder) and "apn" (the package
     * name). "ad=1" is added only when useAlternate is true, and "amv" only when minimumVersion is
     * above 0. Both callers in this class pass 0 and false, so only link and apn appear.
     */
    public Uri buildDynamicLink(Uri deepLink, int minimumVersion, boolean useAlternate) {
        String appPackage = this.getApplicationContext().getPackageName();
        String domain = this.getString(2131755046);
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(domain + ".app.goo.gl")
                .path("/")
                .appendQueryParameter("link", deepLink.toString())
                .appendQueryParameter("apn", appPackage);

        if (useAlternate) {
            builder.appendQueryParameter("ad", "1");
        }
        if (minimumVersion > 0) {
            builder.appendQueryParameter("amv", Integer.toString(minimumVersion));
        }
        return builder.build();
    }

    /**
     * Shows the progress indicator, builds a JSON body with a dynamicLinkInfo object (domain,
     * link, Android, iOS and social metadata) and posts it asynchronously. Each callback hides the
     * progress indicator before it shares anything.
     */
    void createShortLink(final String deepLinkUrl) {
        App.showProgress(1, this);

        JsonObject parent = new JsonObject();
        JsonObject dynamicLinkInfo = new JsonObject();
        dynamicLinkInfo.addProperty("dynamicLinkDomain", getString(2131755046) + ".app.goo.gl");
        dynamicLinkInfo.addProperty("link", deepLinkUrl);

        JsonObject androidInfo = new JsonObject();
        androidInfo.addProperty("androidPackageName", "com.nortaro");
        androidInfo.addProperty("androidMinPackageVersionCode", "162400171");

        JsonObject iosInfo = new JsonObject();
        iosInfo.addProperty("iosBundleId", "YOUR_IOS_BUNDLE_ID");
        iosInfo.addProperty("iosAppStoreId", "YOUR_IOS_APP_STORE_ID");

        JsonObject socialMetaTagInfo = new JsonObject();
        socialMetaTagInfo.addProperty("socialTitle", programName);
        // Uses the same date, time range and time zone text as shareLink, without the program
        // name.
        socialMetaTagInfo.addProperty("socialDescription", App.getDateFormatter().print(startTime)
                + " (" + App.getTimeFormatter().print(startTime) + "-" + App.getTimeFormatter().print(endTime)
                + ")\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + " ("
                + TimeZone.getDefault().getID() + ")");
        socialMetaTagInfo.addProperty("socialImageLink", getString(2131755158));

        dynamicLinkInfo.add("androidInfo", androidInfo);
        dynamicLinkInfo.add("iosInfo", iosInfo);
        dynamicLinkInfo.add("socialMetaTagInfo", socialMetaTagInfo);

        parent.add("dynamicLinkInfo", dynamicLinkInfo);

        // Logs the full request JSON before it is sent.
        ReminderUtils.log(TAG, parent.toString());

        // Ask for a short link; without a response body fall back to a long dynamic link
        App.getApiService().postRaw(getString(2131755146) + getString(2131755151),
                RequestBody.create(MediaType.parse(("application/json")), parent.toString())).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                App.showProgress(0, ScheduleDetailActivity.this);
                // A body that lacks "shortLink", or has it empty, matches neither share call, so
                // the screen only hides the progress indicator and stays open.
                if (response.body() != null) {
                    ReminderUtils.log(TAG, response.body().toString());
                    // Both checks are needed: has() guards against a missing key, and
                    // isNullOrEmpty rejects an empty value.
                    if (response.body().has("shortLink")) {
                        if (!StringUtils.isNullOrEmpty(response.body().get("shortLink").getAsString())) {
                            shareLink(Uri.parse(response.body().get("shortLink").getAsString()));
                        }
                    }
                } else {
                    shareLink(buildDynamicLink(Uri.parse(deepLinkUrl), 0, false));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                App.showProgress(0, ScheduleDetailActivity.this);
                shareLink(buildDynamicLink(Uri.parse(deepLinkUrl), 0, false));
            }
        });
    }

    /**
     * Shows the reminder-button tap target at most once. The App flag is set right after showing
     * it, so later calls return at the top.
     */
    public void showReminderTip() {
        if (App.isTapTargetReminder()) {
            return;
        }

        App.buildTapTarget(this, findViewById(R.id.remindersFAB), 2131231159, "Reminder", "Will remind you before the program starts!",
                new androidx.interpolator.view.animation.FastOutSlowInInterpolator(), ReminderUtils.resolveThemeColor(2130969143, this)).show();
        App.setTapTargetReminder(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with the selected
        // station's colours. Views are bound only after the layout exists.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(2131492996);
        ButterKnife.bind(this);
        App.setSyncStartTime(0);
        // Without extras there is no program to show, so the screen closes before any field is
        // read.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        // The containsKey guard keeps isDeepLink false when the extra is absent.
        if (getIntent().getExtras().containsKey("IsDeepLink")) {
            isDeepLink = getIntent().getExtras().getBoolean("IsDeepLink");
        }

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        JsonParser gson = new JsonParser();
        // The cast assumes the string is a JSON object; an array or a primitive would throw
        // ClassCastException.
        program = (JsonObject) gson.parse(getIntent().getExtras().getString("program"));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startTime = App.getDateTimeZoneFormatter().parseDateTime(program.get("starts").getAsString());
        endTime = App.getDateTimeZoneFormatter().parseDateTime(program.get("ends").getAsString());

        programName = program.get("name").getAsString();
        instanceId = program.get("instance_id").getAsLong();

        initData();

        // Programs that have already started hide both buttons unless logging is enabled. For
        // example, a 09:00 program opened at 09:30 shows neither share nor reminder.
        if (startTime.isBefore(new DateTime()) && !ReminderUtils.loggingEnabled) {
            mRemindFloatButton.setVisibility(View.GONE);
            mShareFloatButton.setVisibility(View.GONE);
        }

        // An existing reminder switches on the flag and the set icon. The confirmation snackbar is
        // posted 500 ms later through a Handler on the main thread.
        if (ReminderUtils.hasReminder(ScheduleType.Schedule.getCode(), instanceId)) {
            reminderSet = true;
            mRemindFloatButton.setImageResource(2131231160);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSnackbar("You will be reminded for this program", Snackbar.LENGTH_LONG);
                }
            }, 500);

        } else
            mRemindFloatButton.setImageResource(2131231159);

        mCollapsingToolbar.setExpandedTitleColor(ReminderUtils.resolveThemeColor(2130969254, this));
        mCollapsingToolbar.setCollapsedTitleTextColor(ReminderUtils.resolveThemeColor(2130969254, this));
        // The collapsing title shows the date of the end time, parsed again from "ends".
        mCollapsingToolbar.setTitle(App.getDateFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(
                program.get("ends").getAsString())));
        mCollapsingToolbar.setCollapsedTitleTypeface(TypefaceCache.loadTypeface(getAssets(), getString(2131755047)));
        mCollapsingToolbar.setExpandedTitleTypeface(TypefaceCache.loadTypeface(getAssets(), getString(2131755047)));

        mScheduleProgramTitle.setText(programName);
        // "url" is optional, and the URL view keeps its layout text when the key is missing.
        if (program.has("url")) {
            mScheduleProgramURL.setText(program.get("url").getAsString());
        }
        mScheduleProgramStartTime.setText(App.getDateTimeFormatter().print(startTime));
        mScheduleProgramEndTime.setText(App.getDateTimeFormatter().print(endTime));

        mShareFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.encode escapes the name for the path, so "Morning Show" becomes
                // "Morning%20Show". The instance id identifies the program to whoever opens the
                // link.
                String urlParam = "http://harmonyfm.example/event/" + Uri.encode(programName) + "/?instance_id=" + instanceId;

                // When offline, the API is skipped and the long link is shared at once.
                if (App.isNetworkAvailable(null) == false) {
                    shareLink(buildDynamicLink(Uri.parse(urlParam), 0, false));
                    return;
                }
                createShortLink(urlParam);
            }
        });

        mRemindFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialog;
                // The remove dialog offers only OK, while the set dialog offers OK and Cancel. The
                // positive callback checks reminderSet again when the button is pressed.
                if (reminderSet) {
                    //Remove Reminder
                    dialog = buildDialog("Remove Reminder", "Do you want to remove the reminder for program " + programName + " ?");
                    dialog.positiveText("OK");
                } else {
                    //Ask Set Reminder
                    dialog = buildDialog("Program Reminder", "Remind me before '" + programName + "' starts");
                    dialog.positiveText("OK");
                    dialog.negativeText("Cancel");
                }
                dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        if (reminderSet) {
                            // Looks up the stored reminder row by instance id alone through
                            // DBFlow. A missing row or a null dateTime shows an error toast and
                            // leaves the reminder and the button as they are.
                            Reminder reminderObj = com.raizlabs.android.dbflow.sql.language.SQLite.select().from(Reminder.class)
                                    .where(ReminderTable.instanceIdColumn.eq(instanceId)).querySingle();
                            if (reminderObj == null) {
                                App.showStyledToast(MessageLevel.Error.getCode(), ScheduleDetailActivity.this, "An Error Occurred!");
                                return;
                            }

                            if (reminderObj.dateTime == null) {
                                App.showStyledToast(MessageLevel.Error.getCode(), ScheduleDetailActivity.this, "An Error Occurred!");
                                return;
                            }
                            // alarmDate is parsed only for the log line; the cancel call needs
                            // just the instance id and the type.
                            DateTime alarmDate = App.getDateTimeFormatter().parseDateTime(reminderObj.dateTime);
                            ReminderUtils.log(TAG, "remove Date=" + App.getDateTimeFormatter().print(alarmDate));

                            // After cancelling, the flag, the button tint and the icon are reset
                            // together so the next tap opens the set dialog.
                            ReminderUtils.cancelReminder(ScheduleDetailActivity.this, instanceId, ScheduleType.Schedule.getCode());
                            reminderSet = false;
                            mRemindFloatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(2131099722)));
                            mRemindFloatButton.setImageResource(2131231159);
                        } else {
                            // The reminder is keyed by schedule type and instance id, which is the
                            // same pair hasReminder checks in onCreate.
                            String message = programName + " will start at " + App.getTimeFormatter().print(startTime);
                            ReminderUtils.setReminder(ScheduleDetailActivity.this, startTime, message, ScheduleType.Schedule.getCode(), instanceId);
                            mRemindFloatButton.setImageResource(2131231160);
                            showSnackbar("You will be reminded before 10 minutes!", Snackbar.LENGTH_LONG);
                            reminderSet = true;
                        }
                    }
                }).show();
            }
        });

        showReminderTip();

        // A start time equal to now is not "before" now, so it still counts as upcoming and gets a
        // reminder. A started program only shows the expiry snackbar.
        if (isDeepLink) {
            if (!startTime.isBefore(new DateTime())) {
                if (!reminderSet) {
                    // This automatic reminder's message is just the program name, unlike the
                    // dialog path, which adds the start time.
                    ReminderUtils.setReminder(ScheduleDetailActivity.this, startTime, programName, ScheduleType.Schedule.getCode(), instanceId);
                    mRemindFloatButton.setBackgroundTintList(ColorStateList.valueOf(ReminderUtils.resolveThemeColor(2130969230, this)));
                    mRemindFloatButton.setImageResource(2131231160);
                    showSnackbar("You will be reminded before 10 minutes!", Snackbar.LENGTH_LONG);
                    reminderSet = true;
                }
            } else {
                // Alert "Expired"...
                showSnackbar("Program Expired!", Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a RefreshSchedule event on the default EventBus each time the screen is destroyed,
        // including after a share closes it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.RefreshSchedule));
    }
}
