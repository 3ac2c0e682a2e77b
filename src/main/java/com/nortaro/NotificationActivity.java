/*
 * Shows one push message on its own screen. showNotification reads the NotificationData extra from
 * the launching intent, and again from each new intent delivered to a running instance, and fills
 * in the title, time, body, image and share button. Opening a message also cancels its system
 * notification and lowers the app badge by one, except when the screen is only being recreated.
 */
package com.nortaro;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortaro.models.NotificationData;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedTextView;

import org.joda.time.DateTime;

/**
 * Opened from a push notification. Shows the NotificationData handed over in the
 * "NotificationData" extra, with its image when it has one.
 */
public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    Toolbar mToolbar;
    TypeFacedTextView mTitle;
    TypeFacedTextView mTime;
    TypeFacedTextView mBody;
    ImageView mImage;
    TypeFacedButton mShareButton;

    NotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever theme it sets is already in place when the
        // layout is inflated.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_notification);

        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.notification_title);
        mTime = findViewById(R.id.notification_time);
        mBody = findViewById(R.id.notification_body);
        mImage = findViewById(R.id.notification_image);
        mShareButton = findViewById(R.id.notification_share);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opening the message reads it: its system notification goes and the badge drops by one.
        // A recreated screen has done this already.
        showNotification(getIntent(), savedInstanceState == null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the screen.
        setIntent(intent);
        showNotification(intent, true);
    }

    private void showNotification(Intent intent, boolean markRead) {
        notificationData = intent.getParcelableExtra("NotificationData");
        // Without data there is nothing to show, so the screen closes at once.
        if (notificationData == null) {
            ReminderUtils.log(TAG, "no NotificationData");
            finish();
            return;
        }

        // An empty or null title falls back to the app name, the same rule the share text uses.
        mTitle.setText(StringUtils.isNullOrEmpty(notificationData.title) ? getString(R.string.app_name) : notificationData.title);

        // time counts seconds. Multiplying by 1000L gives the milliseconds DateTime expects in
        // long arithmetic, so 90 becomes 90000; zero or a negative value hides the row.
        if (notificationData.time > 0) {
            mTime.setText(App.getDateFormatter().print(new DateTime(notificationData.time * 1000L)) + " "
                    + App.getTimeFormatter().print(new DateTime(notificationData.time * 1000L)));
            mTime.setVisibility(View.VISIBLE);
        } else {
            mTime.setVisibility(View.GONE);
        }

        // A null body becomes empty text; isHtml chooses between rendered markup and the text as
        // written.
        String body = notificationData.getBody() == null ? "" : notificationData.getBody();
        if (notificationData.isHtml)
            mBody.setText(Html.fromHtml(body));
        else
            mBody.setText(body);

        mImage.setVisibility(notificationData.getImageVisiblity());
        // The image is loaded only when the model has made the view visible.
        if (mImage.getVisibility() == View.VISIBLE) {
            notificationData.setNotificationImage(this, mImage);
        }

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads notificationData when tapped, so after onNewIntent the latest message is
                // the one shared. The text is the trimmed title between asterisks, a newline, then
                // the raw body.
                String title = StringUtils.isNullOrEmpty(notificationData.title) ? getString(R.string.app_name) : notificationData.title;

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "*" + title.trim() + "*" + "\n" + notificationData.getRawBody());
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share"));
            }
        });

        if (markRead) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancelling by notification_id removes the message's entry from the notification
            // shade.
            notificationManager.cancel(notificationData.notification_id);
            App.updateBadge(this, App.getBadgeCount() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from the notification shade, the screen is alone in its task: go on to the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
