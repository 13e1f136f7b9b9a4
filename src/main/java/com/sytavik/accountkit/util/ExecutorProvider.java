package com.sytavik.accountkit.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the kit. Requests never run on the UI thread; results reach it via MainThreadCallback.
 */
public class ExecutorProvider {
    private static final ExecutorService MAIN = Executors.newSingleThreadExecutor();
    private static final ExecutorService BACKGROUND = MAIN;

    /**
     * The kit's own worker: single requests run on it one after another.
     */
    public static Executor getMainExecutor() {
        return MAIN;
    }

    /**
     * The worker for chained calls (handshake, then the request) and session checks: the kit's own
     * worker, so no handshake replaces the session that another call (a login) is using.
     */
    public static Executor getBackgroundExecutor() {
        return BACKGROUND;
    }

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
