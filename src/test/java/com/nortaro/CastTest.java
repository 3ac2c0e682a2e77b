/*
 * Swaps CastButtonFactory for a Robolectric shadow, so the test can see what
 * ExpandedControlsActivity passes to the cast framework when it builds its options menu. The
 * shadow's static setUpMediaRouteButton keeps the context and the menu item found under the given
 * resource id. The test compares these with a fresh RoboMenu's item and with the activity itself.
 */
package com.nortaro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;

/** The expanded controls screen inflates its cast item and sets it up through CastButtonFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CastTest.RecordingCastButtonFactory.class)
public class CastTest {
    /** Records what the activity hands the cast framework, in place of the framework. */
    @Implements(CastButtonFactory.class)
    public static class RecordingCastButtonFactory {
        /**
         * These fields are static because the shadowed method is static, so they outlive a single
         * test; item is reset before the menu is built.
         */
        static Context context;
        static MenuItem item;

        @Implementation
        protected static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
            RecordingCastButtonFactory.context = context;
            item = menu.findItem(menuResourceId);
            return item;
        }
    }

    @Test
    public void castItemIsSetUpThroughCastButtonFactory() {
        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // Clearing item first means the assertSame below can only pass if onCreateOptionsMenu
        // called the shadow during this test.
        RecordingCastButtonFactory.item = null;
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.media_route_menu_item));
        // The recorded item must be the very instance held in the menu, not just an item with the
        // same id.
        assertSame(menu.findItem(R.id.media_route_menu_item), RecordingCastButtonFactory.item);
        assertSame(activity, RecordingCastButtonFactory.context);
    }
}
