package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.nortaro.models.FeedbackRequest;
import com.nortaro.utils.FeedbackIntentService;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StationServer;

/** J14: the feedback form, its checks and attachments, and the upload by FeedbackIntentService. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        App.setUserFullName("Amina");
        App.setUserEmail("amina@example.org");
        App.setUserMobile("9876543210");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        StationServerRule.waitFor(() -> !activity.stationPrograms.isEmpty());
        System.out.println("programs " + activity.programNames + " prefs " + App.getPrmsProgramList());
        System.out.println("name " + activity.nameET.getText() + " mobile " + activity.mobileNumberEt.getText() + " ccp " + activity.ccp.getFullNumberWithPlus() + " valid " + activity.ccp.isValidFullNumber());
        long t = SystemClock.uptimeMillis();
        activity.mSubjectAutoET.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.mSubjectAutoET.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(null, 1, 1);
        System.out.println("subject " + activity.mSubjectAutoET.getText());
        activity.feedbackTextEt.setText("Nice show");
        File dir = new File(App.getExternalDirPath(activity), "NortaRo");
        dir.mkdirs();
        File take = new File(dir, "123.m4a");
        Files.write(take.toPath(), new byte[]{1, 2, 3});
        activity.addAudioFile(take);
        activity.mSubmitButton.performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedService();
        System.out.println("intent " + intent + " finishing " + activity.isFinishing());
        FeedbackIntentService service = Robolectric.buildIntentService(FeedbackIntentService.class, intent).create().get();
        Robolectric.buildIntentService(FeedbackIntentService.class, intent).create().handleIntent();
        System.out.println("feedbacks " + server.feedbacks().size());
        if (!server.feedbacks().isEmpty()) { System.out.println(server.feedbacks().get(0).fields);
          for (StationServer.Upload u : server.feedbacks().get(0).files) System.out.println(u.name + " " + u.fileName + " " + u.contentType + " " + u.data.length); }
        System.out.println("take exists " + take.exists() + " notifs " + shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications() + " user " + App.getUserId());
    }
}
