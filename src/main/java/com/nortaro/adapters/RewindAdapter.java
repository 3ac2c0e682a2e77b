/*
 * Shows rewind programs and handles the actions on each one. Binding copies the name, times,
 * description, colors and visibility flags from each ProgramItem. A tap on the row asks
 * MainActivity to play that item from offset 0. A tap on the status or download area opens a popup
 * menu to share the program, download it through DownloadManager after any needed storage
 * permission, or set or remove a reminder keyed by the program's date. The menu state
 * (reminderSet) belongs to each holder and is recomputed each time the menu opens.
 */
package com.nortaro.adapters;

import com.tbruyelle.rxpermissions3.RxPermissions;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.MainActivity;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.ScheduleType;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.DateUtils;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.TypeFacedTextView;

import androidx.appcompat.view.SupportMenuInflater;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

import org.greenrobot.eventbus.EventBus;

public class RewindAdapter extends RecyclerView.Adapter<RewindAdapter.ViewHolder> {
    
    /**
     * Tag for the ReminderUtils.log call made when a reminder is removed.
     */
    private static final String TAG = RewindAdapter.class.getSimpleName();
    Activity activity;
    private ArrayList<ProgramItem> items;

    public RewindAdapter(ArrayList<ProgramItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492995, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Binding of data to the views
     *
     * @param holder   holder items
     * @param position item position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every view is set on each bind, because holders are reused across rows and would
        // otherwise keep a previous program's values.
        holder.showName.setText(items.get(position).showName);
        holder.timestamp = (int) items.get(position).date;
        holder.instance_description.setText(items.get(position).getIntanceDescription());
        // The same background color goes on the row and on both icon containers, so the three
        // areas match.
        holder.mainView.setBackgroundColor(items.get(position).getBGColor(activity));
        holder.mStatusView.setBackgroundColor(items.get(position).getBGColor(activity));
        holder.mDownloadableIconView.setBackgroundColor(items.get(position).getBGColor(activity));
        holder.mStartTime.setText(items.get(position).getStartTime());
        holder.mEndTime.setText(items.get(position).getEndTime());

        // isPlaying(), isDownloadable() and hasTime() return View visibility constants, since they
        // are passed straight to setVisibility. getAnimation() supplies the download icon's
        // animation.
        holder.vuMeterView.setVisibility(items.get(position).isPlaying());
        holder.mDownloadableIconView.setVisibility(items.get(position).isDownloadable());
        holder.mDownloadableIcon.setAnimation(items.get(position).getAnimation(activity));

        holder.mStartTime.setVisibility(items.get(position).hasTime());
        holder.mEndTime.setVisibility(items.get(position).hasTime());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder of the recyclerview items
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.show_name)
        TypeFacedTextView showName;

        @BindView(R.id.start_time)
        TypeFacedTextView mStartTime;

        @BindView(R.id.end_time)
        TypeFacedTextView mEndTime;

        @BindView(R.id.instance_description)
        TypeFacedTextView instance_description;

        @BindView(R.id.vumeter)
        VuMeterView vuMeterView;

        @BindView(R.id.items)
        RelativeLayout mainView;

        @BindView(R.id.status_icon_view)
        RelativeLayout mStatusView;

        @BindView(R.id.playing_status_status_icon)
        ImageView mFlowIcon;

        @BindView(R.id.downloadable_icon)
        ImageView mDownloadableIcon;

        @BindView(R.id.downloadable_icon_view)
        RelativeLayout mDownloadableIconView;

        /**
         * Set on each bind from the item's date, cast to int.
         */
        private int timestamp;


        /**
         * Filled from the system download service on each download.
         */
        private DownloadManager downloadManager = null;

        /**
         * Records whether the current program already has a rewind reminder. It is recomputed
         * every time the menu opens, and the menu's click listener reads it to choose between
         * setting and cancelling.
         */
        boolean reminderSet = false;

        public ViewHolder(View view) {
            super(view);

            // Binding must come first: the time views are null until ButterKnife fills them, and
            // the next steps tint their GradientDrawable backgrounds with the theme's timestamp
            // color.
            ButterKnife.bind(this, view);

            ((GradientDrawable) mStartTime.getBackground()).setColor(ReminderUtils.resolveThemeColor(R.attr.program_time_stamp_bg, activity));
            ((GradientDrawable) mEndTime.getBackground()).setColor(ReminderUtils.resolveThemeColor(R.attr.program_time_stamp_bg, activity));

            // Playback needs the network and a position inside the list. getAdapter().activity is
            // cast to MainActivity, so the host activity must be a MainActivity.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!App.isNetworkAvailable(activity)) {
                        return;
                    }

                    if (getAdapterPosition() < items.size() && getAdapterPosition() >= 0) {
                        ((MainActivity) getAdapter().activity).playRewindAt(getAdapterPosition(), items.get(getAdapterPosition()), 0L);
                    }
                }
            });

            // The status area and the download area open the same program menu.
            mStatusView.setOnClickListener(view1 -> onStatusClick(view1));
            mDownloadableIconView.setOnClickListener(view1 -> onDownloadIconClick(view1));

        }

        /**
         * Each menu title is rebuilt as styled text in the theme's primaryText color, replacing
         * whatever styling it had.
         */
        private void applyMenuTextColor(Menu menu) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                CharSequence styledTitle = ReminderUtils.createStyledText(activity, menuItem.getTitle().toString(), ReminderUtils.resolveThemeColor(R.attr.primaryText, activity));
                menuItem.setTitle(styledTitle);
            }
        }

        /**
         * The menu is anchored to mFlowIcon whichever area was tapped.
         */
        private void onStatusClick(View view) {
            showProgramMenu(ViewHolder.this, mFlowIcon, getAdapterPosition());
        }

        private void onDownloadIconClick(View view) {
            showProgramMenu(ViewHolder.this, mFlowIcon, getAdapterPosition());
        }

        /**
         * Queues the program's URL with DownloadManager as audio/mpeg, over Wi-Fi or mobile data
         * but not while roaming, with a notification that stays after completion. The file name is
         * showName plus the URL's extension: a URL ending in "/ep12.mp3" with showName "Morning"
         * gives "Morning.mp3". Any exception is printed and swallowed, and then no toast appears.
         */
        public void downloadProgram(ProgramItem program, ViewHolder viewHolder) {
            if (program == null) {
                return;
            }

            try {

                downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                String extension = MimeTypeMap.getFileExtensionFromUrl(program.url);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(program.url))
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false)
                        .setTitle(program.showName + "-" + activity.getString(R.string.app_name))
                        .setVisibleInDownloadsUi(true)
                        .setMimeType("audio/mpeg")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDescription(program.getIntanceDescription());

                // On Android 10 (Q) and later the file goes straight into the public Downloads
                // folder. Earlier versions put it in a subfolder named after the app, which is
                // created here if absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, program.showName + "." + extension);
                } else {
                    File downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), activity.getString(R.string.app_name));

                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }

                    request.setDestinationUri(Uri.fromFile(new File(downloadDir, program.showName + "." + extension)));
                }

                // The download id returned by enqueue is not kept.
                downloadManager.enqueue(request);

                App.showStyledToast(MessageLevel.Info.getCode(), activity, "Downloading..");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Builds and shows the row's action menu. The program comes from getAdapterPosition() at
         * the moment the menu opens. The menu is adjusted for reminder and download state, wired
         * to its actions, colored, and shown with icons forced on.
         */
        public void showProgramMenu(ViewHolder holder, View view, int position) {

            PopupMenu appCompatPopupMenu = new PopupMenu(view.getContext(), view);
            // Inflation happens before the position check, so a stale row builds a menu that is
            // never shown.
            new SupportMenuInflater(activity).inflate(R.menu.program_menu, appCompatPopupMenu.getMenu());

            // A row being removed or rebound has no position and shows no menu.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            ProgramItem program = (ProgramItem) items.get(getAdapterPosition());
            if (program == null)
                return;

            reminderSet = false;
            // Reminders are looked up by the Rewind schedule code and program.date. When one
            // exists, the set_reminder item becomes a remove action with an alarm-off icon.
            if (ReminderUtils.hasReminder(ScheduleType.Rewind.getCode(), program.date)) {
                reminderSet = true;
                appCompatPopupMenu.getMenu().findItem(R.id.set_reminder).setTitle("REMOVE REMINDER");
                appCompatPopupMenu.getMenu().findItem(R.id.set_reminder).setIcon(R.drawable.ic_alarm_off);
            }

            // The download entry is made visible only for downloadable programs.
            if (program.isDownloadableProgram()) {
                appCompatPopupMenu.getMenu().findItem(R.id.download_program).setVisible(true);
            }

            appCompatPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {

                        case R.id.share_program:
                            ReminderUtils.createRewindLink(activity, program);
                            break;

                        case R.id.download_program:

                            // RxPermissions needs a FragmentActivity, so the activity is cast.
                            RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);

                            // On Android 13 (Tiramisu) and later the download starts with no
                            // storage permission request. Below that, WRITE_EXTERNAL_STORAGE is
                            // checked; if it is missing it is requested asynchronously, and the
                            // answer goes to onPermissionResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                downloadProgram(program, holder);
                            } else {
                                if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(granted -> {
                                                onPermissionResult(program, holder, granted);
                                            }, Throwable::printStackTrace);
                                } else {
                                    downloadProgram(program, holder);
                                }
                            }
                            break;


                        case R.id.set_reminder:
                            if (!reminderSet) {
                                // Remind two hours before the program expires from rewind
                                DateTime dt = DateUtils.toDateTime(program.date).plusDays(1).minusHours(2);
                                String message = program.showName + " is about to expire from rewind!";

                                ReminderUtils.setReminder(activity, dt, message, ScheduleType.Rewind.getCode(), program.date);
                                EventBus.getDefault().post(new BusEvent(EventType.Alerter, "You will be reminded before 2 hours of expiry!"));
                            } else {
                                // The stored reminder is fetched with DBFlow where
                                // instanceIdColumn equals program.date. If none is found, the
                                // click is consumed and nothing is cancelled.
                                Reminder reminder = com.raizlabs.android.dbflow.sql.language.SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(program.date)).querySingle();
                                if (reminder == null) {
                                    return true;
                                }
                                // The parsed time is used only for the log line.
                                DateTime reminderTime = App.getDateTimeFormatter().parseDateTime(reminder.dateTime);
                                ReminderUtils.log(TAG, "remove Date=" + App.getDateTimeFormatter().print(reminderTime));

                                // Cancellation uses program.date and the Rewind code, the same key
                                // used when the reminder was set.
                                ReminderUtils.cancelReminder(activity, program.date, ScheduleType.Rewind.getCode());
                                EventBus.getDefault().post(new BusEvent(EventType.Alerter, "Rewind Reminder Cancelled!"));
                            }
                            break;
                    }
                    // Every item click is reported as handled, including ids that match no case.
                    return true;
                }
            });

            // Runs after the reminder title change, so the replaced title is colored too.
            applyMenuTextColor(appCompatPopupMenu.getMenu());
            // MenuPopupHelper is used so that setForceShowIcon(true) can show the item icons. It
            // needs the menu cast to MenuBuilder.
            MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) appCompatPopupMenu.getMenu(), view);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        }

        /**
         * A denied request shows an error toast and downloads nothing.
         */
        private void onPermissionResult(ProgramItem program, RewindAdapter.ViewHolder holder, Boolean granted) throws Throwable {
            if (granted) {
                downloadProgram(program, holder);
            } else {
                App.showStyledToast(MessageLevel.Error.getCode(), activity, "Storage permission is required to download files...");
            }
        }


        /**
         * Lets the row's click listener reach the outer adapter and its activity.
         */
        final RewindAdapter getAdapter() {
            return RewindAdapter.this;
        }
    }


}
