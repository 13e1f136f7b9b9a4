/*
 * Sets global AutoDispose options: proxies are left visible, and a subscription made outside its
 * scope is passed to a handler that only writes a debug log.
 */
package com.welretra.radella.common;

import android.util.Log;

import com.uber.autodispose.AutoDisposePlugins;
import com.uber.autodispose.OutsideScopeException;

import io.reactivex.functions.Consumer;

public class AutoDisposeSetup {

    private AutoDisposeSetup(){

    }
    /**
     * Changes process-wide plugin state, so it should run before any AutoDispose subscription is
     * made.
     */
    public static void initAutoDispose() {
        AutoDisposePlugins.setHideProxies(false);
        AutoDisposePlugins.setOutsideScopeHandler(new Consumer<OutsideScopeException>() {
            @Override
            public void accept(OutsideScopeException e) {
                Log.d("RxAutoDispose", e.getMessage());
            }
        });
    }
}
