package com.sytavik.welretra.lib.util;

import androidx.fragment.app.d_2;

import c.l.b.b_2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PermissionRequester {
    private b_2 rxPermissions;
    private d_2 fragment;

    /**
     * The b_2 helper is built lazily from this object on the first request.
     */
    public PermissionRequester(d_2 fragment) {
        this.fragment = fragment;
    }

    private b_2 getRxPermissions() {
        if (rxPermissions==null) {
            rxPermissions = new b_2(fragment);
        }

        return rxPermissions;
    }

    /**
     * The mapping returns true as soon as one element has b set. An empty list gives false. The
     * result is observed on the main thread.
     */
    public Observable<Boolean> requestAnyGranted(String... p) {
        return getRxPermissions().d(p)
                .b(p.length)
                .v(permissions -> {
                    for (c.l.b.a_2 perm: permissions) {
                        if (perm.b) {
                            return true;
                        }
                    }

                    return false;
                })
                .c(AndroidSchedulers.mainThread())
                .a(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> requestAll(String... p) {
        return getRxPermissions().c(p)
                .c(AndroidSchedulers.mainThread())
                .a(AndroidSchedulers.mainThread());
    }
}
