package com.sytavik.welretra.lib.util;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PermissionRequester {
    private RxPermissions rxPermissions;
    private FragmentActivity fragment;

    /**
     * The RxPermissions helper is built lazily from this object on the first request.
     */
    public PermissionRequester(FragmentActivity fragment) {
        this.fragment = fragment;
    }

    private RxPermissions getRxPermissions() {
        if (rxPermissions==null) {
            rxPermissions = new RxPermissions(fragment);
        }

        return rxPermissions;
    }

    /**
     * The mapping returns true as soon as one element is granted. An empty list gives false. The
     * result is observed on the main thread.
     */
    public Observable<Boolean> requestAnyGranted(String... p) {
        if (p.length == 0) {
            return Observable.just(false)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return getRxPermissions().requestEach(p)
                .buffer(p.length)
                .map(permissions -> {
                    for (Permission perm: permissions) {
                        if (perm.granted) {
                            return true;
                        }
                    }

                    return false;
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> requestAll(String... p) {
        return getRxPermissions().request(p)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
