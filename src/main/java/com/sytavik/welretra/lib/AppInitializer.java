package com.sytavik.welretra.lib;

import android.app.Application;

/**
 * Static-only; the private constructor blocks instances.
 */
public class AppInitializer {

    private AppInitializer() {

    }

    public static void init(Application application) {

        c.a.a.a.d.a_2.a(application);

    }
}
