/*
 * Builds one activity under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen.
 * It lets the activity settle for three seconds, prints its view tree and saves the decor view as
 * a PNG. The activity class comes from the launch.activity system property and the output path
 * from launch.screenshot; both have defaults. dump prints one line per view, depth-first,
 * indenting two spaces per level.
 */
package com.nortaro;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Not a test of its own (Surefire's includes skip it): run by {@link Launch}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotRun {
    @BeforeClass
    public static void startServer() {
        // Starts the station server and sets the proxy before the activity is built, so its
        // requests get answers.
        StationServerRule.server();
    }

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", "com.nortaro.MainActivity");
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // let the answers of the station server stand-in arrive before the screen is drawn
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw render
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launch.screenshot", "target/screenshot.png"));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // Compresses at quality 100, which PNG ignores because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out);
    }

    private static void dump(View v, String indent) {
        // Each line reads class, then " #" and the id entry name, then [left,top widthxheight],
        // then GONE or INVISIBLE if not visible, then the quoted text for TextViews. An example is
        // "  android.widget.TextView #title [16,8 200x40] "Home"".
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                // Ids with no resource entry, such as ids generated at runtime, are printed in hex
                // instead.
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
