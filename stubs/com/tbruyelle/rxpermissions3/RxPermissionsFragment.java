// Part of the RxPermissions stand-in (see RxPermissions.java): a fragment without a view that asks
// for permissions and hands each answer to the request waiting for it.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.SingleSubject;

public class RxPermissionsFragment extends Fragment {
    private final SparseArray<SingleSubject<Permission>> waiting = new SparseArray<>();
    private int lastRequestCode;

    Observable<Permission> ask(String[] permissions) {
        SingleSubject<Permission> answer = SingleSubject.create();
        // Each request gets its own code here, while RxPermissions sends every request with one
        // fixed code and matches answers by permission name.
        int requestCode = ++lastRequestCode;
        waiting.put(requestCode, answer);
        requestPermissions(permissions, requestCode);
        return answer.toObservable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SingleSubject<Permission> answer = waiting.get(requestCode);
        if (answer == null) {
            return;
        }
        waiting.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer.onSuccess(new Permission(granted));
    }
}
