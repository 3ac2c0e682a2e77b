/*
 * Broadcast receiver whose onReceive does nothing, so every broadcast it gets is ignored.
 */
package com.nortaro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
