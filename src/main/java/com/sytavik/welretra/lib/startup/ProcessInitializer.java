package com.sytavik.welretra.lib.startup;

import android.app.Application;

import com.welretra.radella.stetho.StethoInitializer;

/**
 * Set-up that runs once, in the app's main process only, after the app services are built: the
 * debug inspector (Stetho, when it is on the class path).
 */
public class ProcessInitializer {
    private static boolean initialized;

    private ProcessInitializer() {
    }

    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        StethoInitializer.initStetho(application);
    }
}
