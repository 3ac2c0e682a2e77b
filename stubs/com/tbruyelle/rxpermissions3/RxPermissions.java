// Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (RxPermissions on RxJava 3), which is not served here:
// what the app calls of it. Permissions not yet granted are asked for through a headless fragment.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "permission-requests";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once every permission is granted, false when any is refused. */
    public Observable<Boolean> request(String... permissions) {
        return requestEachCombined(permissions).map(answer -> answer.granted);
    }

    /** Emits one Permission for them all: granted only when every one is. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            // With no permissions passed this emits a granted answer, whereas RxPermissions throws
            // IllegalArgumentException when asked for none.
            if (missing.isEmpty()) {
                return Observable.just(new Permission(true));
            }
            return requester().ask(missing.toArray(new String[0]));
        });
    }

    private RxPermissionsFragment requester() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        RxPermissionsFragment requester = (RxPermissionsFragment) fragments.findFragmentByTag(FRAGMENT_TAG);
        if (requester == null) {
            requester = new RxPermissionsFragment();
            fragments.beginTransaction().add(requester, FRAGMENT_TAG).commitNow();
        }
        return requester;
    }
}
