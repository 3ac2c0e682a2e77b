// Stands in for com.google.android.gms.cast.framework.CastButtonFactory (play-services-cast-framework,
// not served; casting needs Play services and a cast device): shows the menu's cast item, whose click
// opens a device chooser that finds no device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem mediaRouteMenuItem = menu.findItem(menuResourceId);
        if (mediaRouteMenuItem == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        if (mediaRouteMenuItem.getTitle() == null || mediaRouteMenuItem.getTitle().length() == 0) {
            mediaRouteMenuItem.setTitle("Cast");
        }
        mediaRouteMenuItem.setVisible(true);
        // The real factory attaches a MediaRouteActionProvider instead of a click listener; this
        // one shows a dialog that names no device.
        mediaRouteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new AlertDialog.Builder(context)
                        .setTitle("Cast to")
                        .setMessage("No devices available")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return true;
            }
        });
        return mediaRouteMenuItem;
    }
}
