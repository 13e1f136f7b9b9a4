// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): answers from the
// permissions the app holds now and asks the system for the rest, without waiting for a dialog.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (logging) {
                Log.d(TAG, "missing permissions: " + missing);
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 42);
            }
            return missing.isEmpty();
        });
    }

    /** Emits one Permission a permission, granted as the app holds it now; asks for the rest. */
    public Observable<Permission> requestEach(String... permissions) {
        return request(permissions).flatMap(all -> {
            List<Permission> list = new ArrayList<>();
            for (String p : permissions) {
                list.add(new Permission(p, isGranted(p)));
            }
            return Observable.fromIterable(list);
        });
    }
}
