/*
 * Builds the connectivity monitor for a listener. It picks a DefaultConnectivityMonitor when the
 * app holds ACCESS_NETWORK_STATE and a NullConnectivityMonitor otherwise. It also logs which kind
 * was chosen under the ConnectivityMonitor tag.
 */
package com.bumptech.glide.manager;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionConnectivityMonitorFactory implements ConnectivityMonitorFactory {

    @Override
    public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        // With or without the permission a monitor is returned, never null. The permission only
        // decides which kind.
        boolean hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        // The message is logged only when the tag is loggable at debug level.
        if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
            Log.d("ConnectivityMonitor", hasPermission ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor" : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
        }

        // The permission is checked again on every build, so a monitor built before the permission
        // was granted stays the null kind.
        return hasPermission ? new DefaultConnectivityMonitor(context, listener) : new NullConnectivityMonitor();
    }
}
