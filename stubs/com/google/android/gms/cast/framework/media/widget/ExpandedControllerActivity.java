// Stands in for com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
// (play-services-cast-framework, not served; casting needs Play services and a cast device): an
// AppCompatActivity with a toolbar for the subclass's menu (its cast button) and the cast status,
// which stays "not connected" since no device can be had.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if (getSupportActionBar() == null) {
            // The theme has no action bar: the menu goes into a toolbar of this screen.
            Toolbar toolbar = new Toolbar(this);
            content.addView(toolbar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setSupportActionBar(toolbar);
        }
        TextView status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        // The real screen shows the cast session's media and playback controls; this line of text
        // is all this one has.
        status.setText("Not connected to a cast device");
        content.addView(status, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
    }
}
