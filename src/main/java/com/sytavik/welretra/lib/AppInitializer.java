/*
 * Non-instantiable helper whose init passes the Application to ARouter.init, which must run before
 * ARouter is used.
 */
package com.sytavik.welretra.lib;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

public class AppInitializer {

    private AppInitializer() {

    }

    public static void init(Application application) {

        ARouter.init(application);

    }
}
