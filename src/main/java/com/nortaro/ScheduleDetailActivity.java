package com.nortaro;

import A0.f_2;

import B5.b_2;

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
import com.nortaro.utils.StringUtil;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.TypefaceCache;

import d3.n_2;
import d3.o_2;

import java.util.TimeZone;

import l5.A_2;
import l5.u_2;

import org.joda.time.DateTime;

/**
 * Detail screen for one scheduled program. It reads a JSON "program" extra, shows its times,
 * shares a link to it, and sets or removes its reminder. reminderSet mirrors whether a reminder is
 * stored for instanceId.
 */
public class ScheduleDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = ScheduleDetailActivity.class.getName();
    boolean reminderSet = false;
    boolean isDeepLink = false;
    @BindView
    ImageView mBackdrop;
    @BindView
    CollapsingToolbarLayout mCollapsingToolbar;
    @BindView
    Toolbar mToolbar;
    @BindView
    CoordinatorLayout mMainContent;
    @BindView
    TypeFacedTextView mScheduleProgramTitle;
    @BindView
    TypeFacedTextView mScheduleProgramStartTime;
    @BindView
    TypeFacedTextView mScheduleProgramEndTime;
    @BindView
    TypeFacedTextView mScheduleProgramURL;
    @BindView
    FloatingActionButton mShareFloatButton;
    @BindView
    FloatingActionButton mRemindFloatButton;
    n_2 program;
    AlarmManager alarmManager;

    String programName;
    DateTime startTime, endTime;
    long instanceId;

    /**
     * Returns the builder without showing it, so callers can add buttons and a callback first.
     */
    private f_2.d_2 buildDialog(String title, String content) {
        f_2.d_2 builder = App.createDialogBuilder(this);
        builder.w(title);
        builder.f(content);
        return builder;
    }

    /**
     * All three spans cover the whole text, so the message is white, bold and in the same font as
     * the toolbar title.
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
     * Builds the share text from the name and the start and end times, then adds the device's
     * default zone short name and ID. With a null deepLink the reminder line and link are left
     * out. finish() runs right after the share intent starts, so sharing always closes this
     * screen.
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

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

        finish();
    }

    private void showSnackbar(String text, int duration) {
        Snackbar sb = Snackbar.make(mMainContent, styleSnackbarText(text), duration);
        sb.w(Color.RED);
        sb.r();
    }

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
     * Progress is shown here and hidden in both callbacks, whatever the outcome.
     */
    void createShortLink(final String deepLinkUrl) {
        App.showProgress(1, this);

        n_2 parent = new n_2();
        n_2 dynamicLinkInfo = new n_2();
        dynamicLinkInfo.n("dynamicLinkDomain", getString(2131755046) + ".app.goo.gl");
        dynamicLinkInfo.n("link", deepLinkUrl);

        n_2 androidInfo = new n_2();
        androidInfo.n("androidPackageName", "com.nortaro");
        androidInfo.n("androidMinPackageVersionCode", "162400171");

        n_2 iosInfo = new n_2();
        iosInfo.n("iosBundleId", "YOUR_IOS_BUNDLE_ID");
        iosInfo.n("iosAppStoreId", "YOUR_IOS_APP_STORE_ID");

        n_2 socialMetaTagInfo = new n_2();
        socialMetaTagInfo.n("socialTitle", programName);
        socialMetaTagInfo.n("socialDescription", App.getDateFormatter().print(startTime)
                + " (" + App.getTimeFormatter().print(startTime) + "-" + App.getTimeFormatter().print(endTime)
                + ")\n" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + " ("
                + TimeZone.getDefault().getID() + ")");
        socialMetaTagInfo.n("socialImageLink", getString(2131755158));

        dynamicLinkInfo.l("androidInfo", androidInfo);
        dynamicLinkInfo.l("iosInfo", iosInfo);
        dynamicLinkInfo.l("socialMetaTagInfo", socialMetaTagInfo);

        parent.l("dynamicLinkInfo", dynamicLinkInfo);

        ReminderUtils.log(TAG, parent.toString());

        // Ask for a short link; without a response body fall back to a long dynamic link
        App.getApiService().shortenLink(getString(2131755146) + getString(2131755151),
                A_2.d(u_2.c(("application/json")), parent.toString())).H(new B5.d_2<n_2>() {
            @Override
            public void a(b_2<n_2> call, B5.l_2<n_2> response) {
                App.showProgress(0, ScheduleDetailActivity.this);
                if (response.a() != null) {
                    ReminderUtils.log(TAG, response.a().toString());
                    // If the value holds no non-empty shortLink, nothing is shared and the screen
                    // stays open.
                    if (response.a().v("shortLink")) {
                        if (!StringUtil.isNullOrEmpty(response.a().r("shortLink").g())) {
                            shareLink(Uri.parse(response.a().r("shortLink").g()));
                        }
                    }
                } else {
                    shareLink(buildDynamicLink(Uri.parse(deepLinkUrl), 0, false));
                }
            }

            @Override
            public void b(b_2<n_2> call, Throwable t) {
                App.showProgress(0, ScheduleDetailActivity.this);
                shareLink(buildDynamicLink(Uri.parse(deepLinkUrl), 0, false));
            }
        });
    }

    /**
     * Shown only once: the flag is set right after the first display, and later calls return
     * early.
     */
    public void showReminderTip() {
        if (App.isTapTargetReminder()) {
            return;
        }

        App.buildTapTarget(this, findViewById(R.id.remindersFAB), 2131231159, "Reminder", "Will remind you before the program starts!",
                new O.a_2(), ReminderUtils.resolveThemeColor(2130969143, this)).r();
        App.setTapTargetReminder(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the layout inflates with the station
        // theme. Binding must come after setContentView so the views exist.
        super.onCreate(savedInstanceState);
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(2131492996);
        ButterKnife.bind(this);
        App.setSyncStartTime(0);
        // Without extras the screen closes before any field is read. onDestroy still posts its
        // refresh event.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        if (getIntent().getExtras().containsKey("IsDeepLink")) {
            isDeepLink = getIntent().getExtras().getBoolean("IsDeepLink");
        }

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        o_2 gson = new o_2();
        // starts, ends, name and instance_id are read without a presence check. Only url is
        // checked before use.
        program = (n_2) gson.c(getIntent().getExtras().getString("program"));

        setSupportActionBar(mToolbar);
        getSupportActionBar().u(true);

        startTime = App.getDateTimeZoneFormatter().parseDateTime(program.r("starts").g());
        endTime = App.getDateTimeZoneFormatter().parseDateTime(program.r("ends").g());

        programName = program.r("name").g();
        instanceId = program.r("instance_id").f();

        initData();

        // Programs that have already started hide both buttons, unless
        // ReminderUtils.loggingEnabled is set.
        if (startTime.isBefore(new DateTime()) && !ReminderUtils.loggingEnabled) {
            mRemindFloatButton.setVisibility(View.GONE);
            mShareFloatButton.setVisibility(View.GONE);
        }

        // Stored reminders are keyed by the Schedule type code plus instanceId. The same pair is
        // used to set and cancel them.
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
        // The title shows the date of the end time. For a program that runs past midnight this is
        // the day after the start date.
        mCollapsingToolbar.setTitle(App.getDateFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(
                program.r("ends").g())));
        mCollapsingToolbar.setCollapsedTitleTypeface(TypefaceCache.loadTypeface(getAssets(), getString(2131755047)));
        mCollapsingToolbar.setExpandedTitleTypeface(TypefaceCache.loadTypeface(getAssets(), getString(2131755047)));

        mScheduleProgramTitle.setText(programName);
        if (program.v("url")) {
            mScheduleProgramURL.setText(program.r("url").g());
        }
        mScheduleProgramStartTime.setText(App.getDateTimeFormatter().print(startTime));
        mScheduleProgramEndTime.setText(App.getDateTimeFormatter().print(endTime));

        mShareFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlParam = "http://harmonyfm.example/event/" + programName + "/?instance_id=" + instanceId;

                // When offline the long link is shared at once and the shortener request is
                // skipped.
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
                f_2.d_2 dialog;
                // The remove dialog offers only OK; the set dialog offers OK and Cancel.
                if (reminderSet) {
                    //Remove Reminder
                    dialog = buildDialog("Remove Reminder", "Do you want to remove the reminder for program " + programName + " ?");
                    dialog.u("OK");
                } else {
                    //Ask Set Reminder
                    dialog = buildDialog("Program Reminder", "Remind me before '" + programName + "' starts");
                    dialog.u("OK");
                    dialog.n("Cancel");
                }
                dialog.t(new f_2.h_2() {
                    @Override
                    public void a(f_2 dialog, A0.b_2 which) {
                        // reminderSet is read again when the callback runs, so it acts on the
                        // current state, not the state when the dialog opened.
                        if (reminderSet) {
                            Reminder reminderObj = s3.n_2.b().a(Reminder.class)
                                    .t(ReminderTable.instanceIdColumn.a(instanceId)).r();
                            // A missing row or a null alarmTime shows an error toast and leaves
                            // reminderSet true. The parsed alarmTime is used only for the log
                            // line.
                            if (reminderObj == null) {
                                App.showStyledToast(MessageLevel.Error.getCode(), ScheduleDetailActivity.this, "An Error Occurred!");
                                return;
                            }

                            if (reminderObj.alarmTime == null) {
                                App.showStyledToast(MessageLevel.Error.getCode(), ScheduleDetailActivity.this, "An Error Occurred!");
                                return;
                            }
                            DateTime alarmDate = App.getDateTimeFormatter().parseDateTime(reminderObj.alarmTime);
                            ReminderUtils.log(TAG, "remove Date=" + App.getDateTimeFormatter().print(alarmDate));

                            ReminderUtils.cancelReminder(ScheduleDetailActivity.this, instanceId, ScheduleType.Schedule.getCode());
                            reminderSet = false;
                            mRemindFloatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(2131099722)));
                        } else {
                            // Example message: "<name> will start at <start time>". The deep-link
                            // path below passes only the name.
                            String message = programName + " will start at " + App.getTimeFormatter().print(startTime);
                            ReminderUtils.setReminder(ScheduleDetailActivity.this, startTime, message, ScheduleType.Schedule.getCode(), instanceId);
                            mRemindFloatButton.setImageResource(2131231160);
                            showSnackbar("You will be reminded before 10 minutes!", Snackbar.LENGTH_LONG);
                            reminderSet = true;
                        }
                    }
                }).v();
            }
        });

        showReminderTip();

        // This runs after the hasReminder check, so reminderSet already reflects a stored reminder
        // and none is added twice. A future deep-linked program gets a reminder automatically. One
        // that has already started only shows "Program Expired!".
        if (isDeepLink) {
            if (!startTime.isBefore(new DateTime())) {
                if (!reminderSet) {
                    ReminderUtils.setReminder(ScheduleDetailActivity.this, startTime, programName, ScheduleType.Schedule.getCode(), instanceId);
                    mRemindFloatButton.setBackgroundTintList(ColorStateList.valueOf(ReminderUtils.resolveThemeColor(2130969230, this)));
                    showSnackbar("You will be reminded before 10 minutes!", Snackbar.LENGTH_LONG);
                    reminderSet = true;
                }
            } else {
                // Alert "Expired"...
                showSnackbar("Program Expired!", Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Every exit posts a RefreshSchedule bus event, including the early finish when extras are
     * missing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        v5.c_2.d().j(new BusEvent(EventType.RefreshSchedule));
    }
}
