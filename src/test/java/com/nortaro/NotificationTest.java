/*
 * Tests the notifications tab and push handling against the shared StationServer. It covers the
 * list loaded from pullNotification.php, its row dialog and share intent, what triggers a reload,
 * and how PRFirebaseMessagingService turns a data message into a system notification or an
 * in-screen prompt. Pulls are counted from the server's request log, which grows across all tests,
 * so reload checks compare the count before and after each trigger. Posted notifications are read
 * back through Robolectric's NotificationManager shadow, keyed by the notification_id sent in the
 * message.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.utils.PRFirebaseMessagingService;

import java.time.Duration;
import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import server.StationServer;

/** Notifications list and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static StationServer server;
    /**
     * An image URL the server serves; pushes carrying it get a picture or an image dialog.
     */
    private static final String IMAGE = "http://api.tunewave.example/images/push.png";
    private Context app;
    /**
     * Fresh every test, taken from the application's NotificationManager so posted notifications
     * can be looked up by id.
     */
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static long pulls() {
        // Counts every request path containing pullNotification.php since the server started,
        // including those from earlier tests.
        return server.requests().stream().filter(r -> r.contains("pullNotification.php")).count();
    }

    /**
     * Builds a data-only message; notification_id becomes the system notification id, e.g. "77" is
     * read back with getNotification(77).
     */
    private static void push(String id, String title, String body, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", id);
        data.put("title", title);
        data.put("body", body);
        // A null image leaves image_url out entirely, so the message has no image field at all
        // rather than an empty one.
        if (image != null) data.put("image_url", image);
        // Every message carries a file URL, so the dialog's DOWNLOAD choice depends on the listed
        // item, not on this push.
        data.put("file_url", "http://api.tunewave.example/files/talk.mp3");
        data.put("isHtml", "false");
        // A new service is created per push, and onMessageReceived is called directly, as the
        // messaging library would call it.
        PRFirebaseMessagingService service = Robolectric.buildService(PRFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("station").setData(data).build());
        // Idled so work the service posts to the main thread, such as a dialog over an open
        // screen, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView loadedList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_notification);
        // The list is ready once an adapter exists and holds the three messages the server
        // returns.
        StationServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void notificationsTabListsTheStationsMessagesWithDialogAndImage() {
        // A badge of 2 is set before start, so the drop to 0 shows that opening the tab clears it.
        App.updateBadge(app, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedList(activity);
        activity.findViewById(R.id.notificationIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, App.getBadgeCount());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ramadan schedule", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.notification_body)).getText().toString().contains("Ramadan schedule starts"));
        // Only the year is checked, so the row's time format can change without breaking this
        // test.
        assertTrue(((TextView) row.findViewById(R.id.notification_time)).getText().toString().contains(Year.now().toString()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.notification_image).getVisibility());

        row.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("DOWNLOAD", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Shared text puts the title between asterisks, then a newline, then the body.
        assertEquals("*Ramadan schedule*\nThe Main Station Ramadan schedule starts on Monday.",
                share.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.notification_image).performClick();
        // The image dialog fragment appears later than this click's frame, so it is polled for.
        StationServerRule.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ImageViewDialogFragment));
    }

    @Test
    public void listReloadsOnBusEventsPullToRefreshAndEveryTenMinutes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = loadedList(activity);
        activity.findViewById(R.id.notificationIcon).performClick();
        // Scrolling and then idling binds row 2, so findViewHolderForAdapterPosition(2) is not
        // null.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A message without a file URL offers no DOWNLOAD.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getActionButton(DialogAction.NEGATIVE).getVisibility() == View.VISIBLE);
        dialog.dismiss();
        // Each event type must cause at least one new pull; the count taken just before each post
        // isolates that pull.
        for (EventType type : new EventType[]{EventType.NetworkState, EventType.RefreshNotificationData}) {
            long before = pulls();
            EventBus.getDefault().post(new BusEvent(type));
            StationServerRule.waitFor(() -> pulls() > before);
        }
        long beforeSwipe = pulls();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.mSwipeRefreshView);
        // SwipeRefreshLayout has no getter for its listener, so it is read from the private
        // mListener field and called as a pull-down gesture would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StationServerRule.waitFor(() -> pulls() > beforeSwipe && !swipe.isRefreshing());

        long beforeTimer = pulls();
        // Ten minutes of main-looper time fires the periodic reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        StationServerRule.waitFor(() -> pulls() > beforeTimer);

        controller.pause();
        long paused = pulls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The real-time wait gives any pull already started on another thread time to reach the
        // server before the count is compared.
        Thread.sleep(1000);
        assertEquals(paused, pulls());
        // Resuming pulls at once, before any timer runs, and restarts the ten-minute reload.
        controller.resume();
        StationServerRule.waitFor(() -> pulls() > paused);
        long resumed = pulls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        StationServerRule.waitFor(() -> pulls() > resumed && !swipe.isRefreshing());
    }

    @Test
    public void pushMessageBecomesNotificationThatMarksReadAndOpens() throws Exception {
        // Starts from a badge of 0, so one push must raise it to exactly 1.
        App.updateBadge(app, 0);
        push("77", "Eid greetings", "Eid Mubarak to all listeners", IMAGE);
        Notification n = notifications.getNotification(77);
        assertEquals(app.getString(R.string.notification_channel_id), n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("SHARE", n.actions[0].title.toString());
        assertEquals("MARK AS READ", n.actions[1].title.toString());
        assertEquals(1, App.getBadgeCount());

        // Sending the mark-as-read action removes that notification and lowers the badge back to
        // 0.
        n.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(77));
        assertEquals(0, App.getBadgeCount());

        // The tap intent is taken from the content PendingIntent and used to start the detail
        // screen directly.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals("Eid greetings", ((TextView) screen.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Eid Mubarak to all listeners", ((TextView) screen.findViewById(R.id.notification_body)).getText().toString());
    }

    @Test
    public void textMessageWithoutImageGetsBigTextAndEachKeepsItsOwnActions() throws Exception {
        push("81", "First", "One", null);
        // An image URL the server does not serve; the notification still gets big text.
        push("82", "Second", "Two", "http://api.tunewave.example/missing.png");
        Notification first = notifications.getNotification(81);
        assertNull(first.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("One", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(notifications.getNotification(82).extras.getCharSequence(Notification.EXTRA_BIG_TEXT));

        // The share action of notification 81 carries its own title and body.
        assertEquals("*First*\nOne", shadowOf(first.actions[0].actionIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
        // Marking 81 read leaves 82 in place, so each notification's actions are tied to its own
        // id.
        first.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(81));
        assertNotNull(notifications.getNotification(82));
    }

    @Test
    public void openCoursesAndDonateScreensPopUpThePushedMessage() {
        // With this screen open, a push shows a dialog over it instead of only a system
        // notification.
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        push("91", "Class today", "Tafsir class at 8 PM", null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Class today", dialog.getTitleView().getText().toString());
        assertTrue(dialog.isShowing());

        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // With an image and the donate screen open, the push opens the image dialog fragment
        // there, which is polled for.
        push("92", "Appeal", "Support the station", IMAGE);
        StationServerRule.waitFor(() -> donate.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ImageViewDialogFragment));
    }
}
