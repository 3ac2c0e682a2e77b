/*
 * Builds the expanded Cast controller's options menu: the parent's items first, then
 * expanded_controller, whose media_route_menu_item CastButtonFactory wires to the Cast session.
 */
package com.nortaro;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * An extension of {@link ExpandedControllerActivity} that adds a Cast button to its menu.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        // Returning true displays the menu.
        return true;
    }
}
