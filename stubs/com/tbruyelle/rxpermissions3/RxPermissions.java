// Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (RxPermissions 0.12, RxJava 3), which is not served here.
// Asks for runtime permissions through a headless fragment (Fragment.requestPermissions) and emits the answers.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();
    static final Object TRIGGER = new Object();

    private final FragmentActivity activity;
    private RxPermissionsFragment permissionsFragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    private RxPermissionsFragment getFragment() {
        if (permissionsFragment == null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
            }
            permissionsFragment = fragment;
        }
        return permissionsFragment;
    }

    /** Emits true when every permission is granted (at once if they already are), false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.just(TRIGGER)
                .flatMap(o -> requestImplementation(permissions))
                .buffer(permissions.length)
                .flatMap(results -> {
                    if (results.isEmpty()) {
                        return Observable.empty();
                    }
                    for (Permission p : results) {
                        if (!p.granted) {
                            return Observable.just(false);
                        }
                    }
                    return Observable.just(true);
                });
    }

    /** Emits one Permission combining all the answers. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.just(TRIGGER)
                .flatMap(o -> requestImplementation(permissions))
                .buffer(permissions.length)
                .flatMap(results -> {
                    if (results.isEmpty()) {
                        return Observable.empty();
                    }
                    return Observable.just(new Permission(results));
                });
    }

    private Observable<Permission> requestImplementation(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();
        RxPermissionsFragment fragment = getFragment();

        for (String permission : permissions) {
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (fragment.isRevoked(permission)) {
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            PublishSubject<Permission> subject = fragment.getSubjectByPermission(permission);
            if (subject == null) {
                unrequestedPermissions.add(permission);
                subject = PublishSubject.create();
                fragment.setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }

        if (!unrequestedPermissions.isEmpty()) {
            fragment.requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    /** Always true before Android M, where permissions are granted at install time. */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
