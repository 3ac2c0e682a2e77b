/*
 * Quick Settings tile that shows and toggles playback. It treats App.isRewindReady() as the
 * playing state: active when true, inactive otherwise. refreshTileState brings the tile in line
 * with that flag whenever the system starts or stops listening. onClick calls togglePlayback,
 * directly when the device is unlocked and after an unlock prompt when it is locked.
 * togglePlayback sends NortaRoService a KILL or PLAY action and sets the tile to the expected new
 * state at once.
 */
package com.nortaro.utils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.nortaro.App;
import com.nortaro.NortaRoService;

@TargetApi(Build.VERSION_CODES.N)
public class PRTileService extends TileService {
    private static final String TAG = PRTileService.class.getSimpleName();

    private void refreshTileState() {
        final int oldTileState = this.getQsTile().getState();
        int newTileState = App.isRewindReady() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        // When the state already matches, nothing is changed. The content description is only
        // rewritten together with a state change.
        if (oldTileState == newTileState) return;
        this.getQsTile().setContentDescription(App.isRewindReady() ? "Streaming" : "Idle");
        this.getQsTile().setState(newTileState);
        this.getQsTile().updateTile();
    }

    private void togglePlayback() {
        Intent intent = new Intent(this, NortaRoService.class);
        if (App.isRewindReady()) {
            intent.setAction("com.nortaro.KILL");
            // The tile is switched before the service starts, so it flips at once. If playback
            // doesn't actually change, refreshTileState corrects the tile the next time listening
            // starts or stops.
            this.getQsTile().setState(Tile.STATE_INACTIVE);
        } else {
            intent.setAction("com.nortaro.PLAY");
            this.getQsTile().setState(Tile.STATE_ACTIVE);
        }
        this.getQsTile().updateTile();
        startService(intent);
    }

    @Override
    public void onClick() {
        super.onClick();
        ReminderUtils.log(TAG, "Tile State: " + this.getQsTile().getState());
        if (!this.isLocked()) {
            this.togglePlayback();
        } else {
            // unlockAndRun asks the user to unlock first and runs the toggle only after the
            // unlock.
            this.unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    PRTileService.this.togglePlayback();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ReminderUtils.log(TAG, "Method: onCreate()");
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        this.refreshTileState();

        ReminderUtils.log(TAG, "Method: onStartListening()");
    }

    @Override
    public void onStopListening() {
        super.onStopListening();

        this.refreshTileState();

        ReminderUtils.log(TAG, "Method: onStopListening()");
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        ReminderUtils.log(TAG, "Method: onTileRemoved()");
    }
}
