package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** J23: the expanded controls screen opens with its cast button. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void expandedControlsShowTheCastButton() {
        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem cast = menu.findItem(R.id.media_route_menu_item);
        assertTrue(cast.isVisible());
        assertEquals("Cast", String.valueOf(cast.getTitle()));
        assertTrue(activity.getSupportActionBar() != null);
    }
}
